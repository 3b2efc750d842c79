/*
 * Holds the shared library logic for creature class templates: a set of templates ordered by name,
 * lookups of enabled templates by type and name, choosing which template to sync with, naming
 * copies, and XML export. Every query here streams over creatureClassTemplates, which subclasses
 * fill, while storage, lookup by name and common-data sync are left to them.
 * forceSyncWithCreatures treats the app as a DM, pushes the library into its class binder, then
 * points each creature's matching class at the given template.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class AbstractCreatureClassTemplateLibraryService extends CommonRulesLibrary<CreatureClassTemplate>
{
    protected static final Logger lg = Logger.getLogger(AbstractCreatureClassTemplateLibraryService.class);

    //templates with the same source (ignoring case) rank equal, others in the order of their sources
    public static Comparator<CreatureClassTemplate> syncPriorityComparator = new Comparator<CreatureClassTemplate>() {
        @Override
        public int compare(CreatureClassTemplate o1, CreatureClassTemplate o2) {
            // Example: for sources "core" and "Addon", compareToIgnoreCase is positive, so the
            // "Addon" template sorts first.
            return o1.getSource().compareToIgnoreCase(o2.getSource());
        }
    };

    public AbstractCreatureClassTemplateLibraryService(AbstractApp app)
    {
        super(app);
    }

    public abstract CreatureClassTemplate getCreatureClassTemplate(final String name) throws CreatureClassNotInstalledException;

    @Override
    public abstract void syncLibWithCommonData();

    @Override
    protected void forceSyncWithCreatures(CreatureClassTemplate t, Set<GenericCreatureModel> creatureModels) {
        System.out.println("Syncing "+t.getName());
        // Pushes the library into the binder without clearing it, then disables and re-enables the
        // library's template of the same name. A CreatureClassNotInstalledException is only
        // printed, and the creature loop still runs.
        try {
            ((DM) app).accessCreatureClassTemplateLibrary().syncToCreatureClassBinder(false);
            ((DM)app).accessCreatureClassTemplateLibrary().getCreatureClassTemplate(t.getName()).setEnabled(false);
            ((DM)app).accessCreatureClassTemplateLibrary().getCreatureClassTemplate(t.getName()).setEnabled(true);
        } catch (CreatureClassNotInstalledException e) {
            e.printStackTrace();
        }
        for (GenericCreatureModel gcm : creatureModels) {
            // Each creature's class list is searched by the template's name first, then by the
            // name of the class it is a variant of. The matching class gets its transient
            // references restored from t; a creature with neither only gets a printed message.
            if (gcm.getTemplate().getClasses().accessClass(t.getName()) != null) {
                gcm.getTemplate().getClasses().accessClass(t.getName()).restoreTransientReferences(t);
            } else if (t.accessVariantOfClass() != null && gcm.getTemplate().getClasses().accessClass(t.accessVariantOfClass()) != null) {
                gcm.getTemplate().getClasses().accessClass(t.accessVariantOfClass()).restoreTransientReferences(t);
            } else {
                System.out.println("didn't find class "+t.getName());
            }
        }
    }

    /**
     * Returns every enabled template of the same type whose name equals cts's name ignoring case;
     * cts itself is included when it is enabled and in the set.
     */
    public List<CreatureClassTemplate> findCandidatesToSyncWith(CreatureClassTemplate cts) {
        return creatureClassTemplates.stream().filter((t)->{
            return  (
                            t.isEnabled()
                            && t.getType().equals(cts.getType())
                            && t.getName().equalsIgnoreCase(cts.getName())
            );
        }).collect(Collectors.toList());
    }

    /**
     * Picks one candidate from findCandidatesToSyncWith in three tiers: same source and product
     * ignoring case, then same source alone, then the lowest source by syncPriorityComparator. It
     * returns null when there are no candidates. Example: cts from "Core", candidates from
     * "homebrew" and "Addon"; neither tier matches, so the queue head is the "Addon" one.
     */
    public CreatureClassTemplate findMostPrioritizedCandidate(CreatureClassTemplate cts) {
        List<CreatureClassTemplate> sameName = findCandidatesToSyncWith(cts);
        if (! sameName.isEmpty()) {
            Optional<CreatureClassTemplate> bestMatch = sameName.stream().filter((trig) -> {
                return (
                        trig.getSource().equalsIgnoreCase(cts.getSource())
                                && trig.getProduct().equalsIgnoreCase(cts.getProduct())
                );
            }).findAny();
            // findAny gives no fixed choice when several candidates share both source and product.
            if (bestMatch.isPresent()) {
                return bestMatch.get();
            } else {
                Optional<CreatureClassTemplate> sourceOnlyMatch = sameName.stream().filter((trig) -> {
                    return (
                            trig.getSource().equalsIgnoreCase(cts.getSource())
                    );
                }).findAny();
                if (sourceOnlyMatch.isPresent()) {
                    return sourceOnlyMatch.get();
                } else {
                    Queue<CreatureClassTemplate> customSourcePriority = new PriorityQueue<CreatureClassTemplate>(syncPriorityComparator);
                    customSourcePriority.addAll(sameName);
                    return customSourcePriority.peek();
                }
            }
        }
        return null;
    }

    @Override
    public abstract void addToStorage(CreatureClassTemplate cts) throws UserVisibleException ;

    @Override
    public abstract List<CreatureClassTemplate> reloadFromStorage();

    @Override
    public abstract void updateInStorage(CreatureClassTemplate cts) throws IOException, XMLException;

    @Override
    public abstract CreatureClassTemplate copyInStorage(CreatureClassTemplate creatureClassTemplate) throws UserVisibleException;

    @Override
    public abstract void deleteFromStorage(List<CreatureClassTemplate> cts) throws IOException, XMLException;

    /**
     * Appends a number to the name until containsSame reports no match, changing trigger in place.
     * tries starts at 1 and is incremented in the loop test, so for "Bard" the names run "Bard 2"
     * to "Bard 1000", 999 attempts. On failure it returns false and trigger keeps the name "Bard
     * 1000".
     */
    protected boolean generateUnusedName(final CreatureClassTemplate trigger)
    {
        final String name = trigger.getName();

        int tries = 1;
        while (tries++ < 1000)
        {
            trigger.setName(name + " " + tries);

            if (!containsSame(trigger))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void exportToXML(final CreatureClassTemplate t, final File location) throws UserVisibleException
    {
        // Encrypted templates are refused before any file is written.
        if (t.isEncrypted())
        {
            throw new UserVisibleException("Locked entry may not be exported. \nPlease deselect any features that are locked and try again.");
        }

        super.exportToXML(t, location);
    }

    @Override
    public void exportToDirectory(CreatureClassTemplate cts, File location) throws UserVisibleException {
        // Every character other than ASCII letters, digits, dot and hyphen becomes an underscore.
        // Name "Fighter (Core)" with source "Core Rules" gives "Fighter__Core_-Core_Rules.xml" in
        // location; the encrypted check in exportToXML still applies.
        String regex = "[^a-zA-Z0-9.-]";
        String fn = cts.getName().replaceAll(regex, "_")+"-"+cts.getSource().replaceAll(regex, "_");
        File file = new File(location.getAbsoluteFile()+File.separator+fn+".xml");
        exportToXML(cts, file);
    }

    @Override
    public abstract CreatureClassTemplate createInStorage() ;

    public CreatureClassTemplate buildDefaultCreatureClassTemplate() {
        // Nothing is stored or added to the set here; the caller gets a template with the
        // placeholder name and source shown and a random UUID id.
        CreatureClassTemplate cts = new CreatureClassTemplate("New Template", 0.0F, new byte[0], "d8", "",new String[0]);
        cts.setSource("source");
        cts.setId(UUID.randomUUID().toString());
        return cts;
    }

    @Override
    public boolean containsSame(CreatureClassTemplate cts)
    {
        // A null template returns false before findSame, so same is never called with null.
        if (cts == null)
        {
            return false;
        }

        return !findSame(cts).isEmpty();
    }

    @Override
    public List<CreatureClassTemplate> findSame(CreatureClassTemplate cts)
    {
        // Matching uses each template's own same method, not the set's comparator.
        return creatureClassTemplates.stream().filter(t -> t.same(cts)).collect(Collectors.toList());
    }

    /*
         Internal Comparator Configuration
     */
    class CCTComp implements Comparator<CreatureClassTemplate> {
        @Override
        public int compare(final CreatureClassTemplate cct1, final CreatureClassTemplate cct2) {

            //templates with the same name (ignoring case) are treated as equal, others go by name
            return cct1.getName().compareToIgnoreCase(cct2.getName());

        }
    }

    /**
     * CCTComp ranks names equal ignoring case, so the set holds at most one template per such
     * name, and iteration runs in case-insensitive name order. Adding a template whose name
     * collides leaves the set unchanged.
     */
    protected Set<CreatureClassTemplate> creatureClassTemplates = new TreeSet<CreatureClassTemplate>(new CCTComp());

    public synchronized List<CreatureClassTemplate> getCreatureClassTemplates(){
        // Returns a copy, so callers can filter or keep it without touching the set.
        return new ArrayList<>(creatureClassTemplates);
    }

    public synchronized List<CreatureClassTemplate> getCreatureClasstemplates(String filter){
        // A null filter returns all templates; otherwise only names equal to filter, with case
        // counted.
        if (filter == null) {
            return getCreatureClassTemplates();
        }
        return getCreatureClassTemplates().stream().filter((cct)->cct.getName().equals(filter)).collect(Collectors.toList());
    }

    public void setCreatureClassTemplates(List<CreatureClassTemplate> cts){
        // Replaces the set with a new one rather than clearing it. When names in cts collide
        // ignoring case, the first in list order is kept.
        creatureClassTemplates = new TreeSet<CreatureClassTemplate>(new CCTComp());
        creatureClassTemplates.addAll(cts);
    }


    public List<CreatureClassTemplate> getEnabledCreateClassTemplates(){
        return creatureClassTemplates.stream().filter((t)->t.isEnabled()).collect(Collectors.toList());
    }
    public List<CreatureClassTemplate> getEnabledFCreatureClassTemplates(String type){
        // Type must match exactly with equals; this streams the live set.
        return creatureClassTemplates.stream().filter((t)->t.isEnabled()&&t.getType().equals(type)).collect(Collectors.toList());
    }


    /*
        Get class names of the given type from library, optionally only enabled ones
     */
    public Set<String> getAllCreatureClassTemplateNames(String filter, boolean enabledOnly) {
        // Here filter is compared to the template type. Names go into a hash set, so their order
        // is not kept.
        if (enabledOnly) {
            return getCreatureClassTemplates().stream().filter(template -> template.isEnabled()&&template.getType().equals(filter)).map(CreatureClassTemplate::getName).collect(Collectors.toSet());
        }
        return getCreatureClassTemplates().stream().filter(template -> template.getType().equals(filter)).map(CreatureClassTemplate::getName).collect(Collectors.toSet());
    }
    public Set<String> getAllCreatureClassTemplateSourses(String typeCts, boolean enabledOnly){
        return null;
    }
    public Set<String> getAllCreatureClassTemplateProducts(String typeCts, boolean enabledOnly){
        return null;
    }

}
