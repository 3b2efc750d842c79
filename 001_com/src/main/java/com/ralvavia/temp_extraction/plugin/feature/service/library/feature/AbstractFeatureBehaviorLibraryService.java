/*
 * Keeps an in-memory list of feature behaviors and answers queries over it: by feature type, by
 * matching feature through Feature.same, or by trigger name. The feature and trigger lookups skip
 * disabled behaviors. The builders assemble a new behavior from defaults: a feature created
 * reflectively from a type-to-class-name map in common data, a default usage and one default
 * effect. Export writes one XML file per behavior, named from its name and group, and rejects
 * encrypted behaviors. Subclasses fill and maintain the shared behaviors list.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.sengent.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class AbstractFeatureBehaviorLibraryService extends CommonRulesLibrary<FeatureBehavior>
{

    protected static final Logger lg = Logger.getLogger(AbstractFeatureBehaviorLibraryService.class);

    private static final String DEFAULT_NAME = "Feature";

    /**
     * Shared with subclasses, which fill and replace it; getFeatureBehaviorList() returns this
     * same list, so callers see later changes.
     */
    protected List<FeatureBehavior> behaviors = new ArrayList<>();

    private CommonXMLExporter<FeatureBehavior> saver;


    public AbstractFeatureBehaviorLibraryService(AbstractApp abstractApp)
    {
        super(abstractApp);
    }

    public List<FeatureBehavior> getFeatureBehaviorList(){ return behaviors; }

    public List<Feature> getFeaturesList()
    {
        return behaviors.stream().map(FeatureBehavior::getFeature).collect(Collectors.toList());
    }

    /**
     * A null type returns the whole live list. Otherwise it returns a new list of the behaviors
     * whose feature type equals type exactly (case-sensitive).
     */
    public List<FeatureBehavior> getFeatureBehaviorList(String type)
    {
        if(type == null)
            return getFeatureBehaviorList();

        List<FeatureBehavior> res = new ArrayList<>();

        for(Iterator<FeatureBehavior> iterator = getFeatureBehaviorList().iterator(); iterator.hasNext();)
        {
            FeatureBehavior behavior = iterator.next();

            if (behavior.getFeature().getFeatureType().equals(type))
                res.add(behavior);
        }

        return res;
    }

    /**
     * Matches on Feature.same and ignores the enabled flag, unlike the feature lookups below.
     */
    @Override
    public List<FeatureBehavior> findSame(FeatureBehavior featureBehavior)
    {
        return behaviors.stream().filter(exist -> exist.getFeature().same(featureBehavior.getFeature()))
                .collect(Collectors.toList());
    }

    public List<FeatureBehavior> getClonedFeatureBehaviors()
    {
        return clone(behaviors);
    }

    private List<FeatureBehavior> clone(List<FeatureBehavior> behaviors)
    {
        // The cast needs behaviors to be an ArrayList. Serialization gives a deep copy, so editing
        // the copies leaves the library untouched.
        return (List<FeatureBehavior>) ObjectLibrary
                .deepCloneUsingSerialization((ArrayList<FeatureBehavior>)behaviors);
    }

    public List<FeatureBehavior> findBehaviorsForFeature(Feature feature)
    {
        return behaviors.stream().filter(behavior -> behavior.isEnabled() && behavior.getFeature().same(feature))
                .collect(Collectors.toList());
    }

    public List<FeatureBehavior> findBehaviorsForTrigger(FeatureTrigger trigger)
    {
        List<FeatureBehavior> trig = new ArrayList<>();

        // Matches only enabled behaviors whose name equals the trigger's name and whose type is
        // the literal "Feature". The features themselves are not compared.
        return behaviors.stream().filter(
                behavior -> behavior.isEnabled() && behavior.getName().equals(trigger.getName()) && behavior.getType().equals("Feature"))
                .collect(Collectors.toList());
    }

    public List<FeatureBehavior> findEnabledBehaviorForFeature(Feature feature)
    {
        return behaviors.stream().filter(
                featureBehavior -> featureBehavior.isEnabled() && featureBehavior.getFeature().same(feature))
                .collect(Collectors.toList());
    }

    public FeatureBehavior findBehaviorForFeature(Feature feature)
    {
        // Returns the first enabled match in list order, or null when there is none.
        return behaviors.stream().filter(
                featureBehavior -> featureBehavior.isEnabled() && featureBehavior.getFeature().same(feature))
                .findFirst().orElse(null);
    }

    public boolean checkBehaviorEnabled(Feature feature)
    {
        // The list is already filtered to enabled behaviors, so this is true exactly when at least
        // one enabled behavior exists for the feature.
        for (Iterator<FeatureBehavior> iterator = findBehaviorsForFeature(feature).iterator(); iterator.hasNext(); ) {
            FeatureBehavior featureBehavior = iterator.next();
            return featureBehavior.isEnabled();
        }
        return false;
    }

    public FeatureBehavior buildDefaultBehavior(String type)
    {
        FeatureBehavior featureBehavior = new FeatureBehavior();

        try
        {
            // If the class lookup or instantiation throws a checked exception, it is ignored and
            // the behavior keeps whatever feature its constructor gave it.
            featureBehavior.setFeature(buildFeatureByType(type));
        }
        catch(IllegalAccessException | InstantiationException | ClassNotFoundException ignored)
        {

        }
        // The group is the current user name. Together with the name it forms the export file
        // name.
        featureBehavior.setGroup(app.accessUsername());

        featureBehavior.setFeatureUsage(buildDefaultUsage());

        featureBehavior.setEditable(true);
        featureBehavior.setEncrypted(false);
        // A new behavior starts disabled, so every isEnabled-filtered lookup skips it until it is
        // enabled.
        featureBehavior.setEnabled(false);

        featureBehavior.setName(type);
        featureBehavior.setShortDescription("");

        featureBehavior.getFeatureEffects().add(buildDefaultEffect());

        return featureBehavior;
    }

    public FeatureBehavior buildDefaultBehavior() {
        return buildDefaultBehavior("Feature");
    }

    public FeatureUsage buildDefaultUsage()
    {
        FeatureUsage usage = new FeatureUsage();

        // Takes the first usage name from common data; List.get(0) throws if that list is empty.
        usage.setType(app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getUsageNames().get(0));

        usage.getPrimarySave().getSaveDC().setValueOrExpression(-1);

        usage.getSecondarySave().getSaveDC().setValueOrExpression(-1);

        try
        {
            // Reads the duration mode from Rules by field name. On any exception it falls back to
            // the literal "instant".
            usage.setDurationMode((String) Rules.getInstance().getFieldValue("Rules.Duration.INSTANT"));
        }

        catch(Exception e)
        {
            e.printStackTrace();
            usage.setDurationMode("instant");
        }

        usage.setTemplateDataHolder(null);



        return usage;
    }

    public FeatureEffect buildDefaultEffect()
    {
        // The default effect has status "None", no save, no trigger, no delay, applies
        // immediately, is not healing and has action value 0.
        FeatureEffect effect = new FeatureEffect();

        effect.setAction("Effect");

        effect.setActionType("None");

        effect.setStatuses(new HashSet<>());

        effect.getStatuses().add("None");

        effect.setUseSave(FeatureEffectUseSave.None);

        effect.setTrigger(FeatureEffectTrigger.None);

        effect.setDelayType(TriggerDelayType.NONE);


        effect.setApplyImmediately(true);

        effect.setHealing(false);

        effect.setActionValue(new ValueOrExpression(0));

        return effect;
    }

    public Feature buildFeatureByType(String type) throws IllegalAccessException, InstantiationException, ClassNotFoundException
    {
        // The type must be a key of the common data's feature-class map; its value is a fully
        // qualified class name.
        Class feature = Class.forName(app.accessCommonDataSyncManager().getFeatureLibraryCommonData()
                .getFeatureClasses().get(type));


        // newInstance needs an accessible no-argument constructor.
        return (Feature) feature.newInstance();
    }

    @Override
    public void exportToDirectory(FeatureBehavior behavior, File location ) throws UserVisibleException
    {
        String regex = "[^a-zA-Z0-9.-]";
        // Every character outside letters, digits, '.' and '-' becomes '_'. For example, name
        // "Fire Bolt" and group "dm" give "Fire_Bolt-dm.xml".
        String fn = behavior.getName().replaceAll(regex, "_") + "-" + behavior.getGroup().replaceAll(regex, "_");
        File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");

        exportToXML(behavior, file);
    }
    @Override
    public void exportToXML(FeatureBehavior t, File location) throws UserVisibleException {
        // Checked before delegating to the generic export. exportToDirectory also reaches this
        // check.
        if(t.isEncrypted()) {
            throw new UserVisibleException("Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
        }

        super.exportToXML(t, location);
    }

}
