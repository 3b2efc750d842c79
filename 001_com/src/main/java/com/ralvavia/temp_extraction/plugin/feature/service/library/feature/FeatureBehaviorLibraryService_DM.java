/*
 * Backs the in-memory behavior list with StoredFeatureBehaviorReference objects registered with
 * the DM app. A parallel references list lets findReference map a behavior back to its stored
 * entry by equals. The add, copy, update and delete methods change storage and the lists, and most
 * then copy the behaviors into common data through syncLibWithCommonData. The creature-sync
 * methods push library behaviors onto the creature templates of the running game and send each
 * creature over the channels when they exist. The constructor loads everything from storage before
 * the object is used.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Classes;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FeatureBehaviorLibraryService_DM extends AbstractFeatureBehaviorLibraryService
{

    /**
     * Holds one reference per stored behavior, in step with behaviors. It is null only until the
     * first reloadFromStorage.
     */
    private List<StoredFeatureBehaviorReference> references;

    public FeatureBehaviorLibraryService_DM(DM dm) {
        super(dm);
        // The base constructor has already run, so reloadFromStorage replaces its empty list with
        // freshly loaded ones.
        reloadFromStorage();
    }

    public void syncAllWithoutUpdateEffects()
    {
        // For every creature in the game, rebuilds its behaviors from the library and sends it
        // only when channels exist.
        for(AbstractCreatureInPlay creatureInPlay : ((DM)app).accessGameNative().getAllCreatures())
        {
            syncCreatureWithLibrary(creatureInPlay.getTemplate());

            if(((DM)app).accessChannels() != null)
            {
                ((DM)app).accessChannels().sendCreature((CreatureInPlay) creatureInPlay);
            }
        }
    }

    public void syncCreatureWithLibrary(CreatureTemplate template)
    {
        List<FeatureBehavior> behaviors = new ArrayList<>();

        // Collects, for each trait, the enabled behaviors whose name equals the trait name and
        // whose type is "Feature". Two traits with the same name add the same behaviors twice.
        for(FeatureTrigger feature : template.getTraits().values())
        {
            behaviors.addAll(findBehaviorsForTrigger(feature));
        }

        // Clears the container before setting the collected list, so it ends up holding only
        // library behaviors.
        template.getLocalBehaviorsContainer().clear();
        template.getLocalBehaviorsContainer().setBehaviors(behaviors);
    }

    private void restoreClasses(CreatureTemplate template)
    {
        CreatureTemplate_Classes classes = template.getClasses();

        // A null class template on the first entry is taken as the sign that the transient
        // references need restoring. An empty class list skips the restore.
        if(!classes.accessClasses().isEmpty() && classes.accessClasses().get(0).accessClassTemplate() == null)
            template.restoreTransientReferences(app);
    }


    public void forcePushBehaviorToCreatures(FeatureBehavior behavior)
    {
        for(AbstractCreatureInPlay creatureInPlay : ((DM)app).accessGameNative().getAllCreatures())
        {
            // Removes the creature's existing behavior for this feature first, so the container
            // holds one per feature. The same instance is then added to every creature, not a
            // copy.
            creatureInPlay.getTemplate().getLocalBehaviorsContainer().removeBehaviorForFeature(behavior.getFeature());
            creatureInPlay.getTemplate().getLocalBehaviorsContainer().add(behavior);
            if(((DM)app).accessChannels() != null)
                ((DM)app).accessChannels().sendCreature((CreatureInPlay) creatureInPlay);
        }
    }

    public void forcePushForAllFeatures()
    {
        for(FeatureBehavior behavior : behaviors)
        {
            forcePushBehaviorToCreatures(behavior);
        }
    }

    @Override
    public FeatureBehavior copyInStorage(FeatureBehavior featureBehavior) throws UserVisibleException
    {
        // Copies by serialization so the original is untouched. generateUnusedName then renames
        // the copy, which is stored disabled and editable whatever the original's flags.
        FeatureBehavior clone = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(featureBehavior);

        if(generateUnusedName(clone))
        {
            clone.setEnabled(false);
            clone.setEditable(true);

            addToStorage(clone);

            return clone;
        }
        else
        {
            throw new UserVisibleException("Already exists");
        }
    }

    @Override
    public void deleteFromStorage(FeatureBehavior featureBehavior)throws IOException, XMLException
    {
        // Removes the item from storage through its reference, then drops both the reference and
        // the behavior from the in-memory lists.
        StoredFeatureBehaviorReference reference = findReference(featureBehavior);
        reference.delete();
        references.remove(reference);
        behaviors.remove(featureBehavior);
        syncLibWithCommonData();
    }

    /**
     * Each new reference is added to references, so findReference finds new items without a
     * reload.
     */
    @Override
    public void addToStorage(List<FeatureBehavior> t) throws UserVisibleException {

        behaviors.addAll(t);

        for(FeatureBehavior behavior : t)
        {
            StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);
            ((DM) app).addStoredFeatureBehavior(reference);
            references.add(reference);
        }
        syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(List<FeatureBehavior> t) throws IOException, XMLException
    {
        for(FeatureBehavior behavior : t)
        {
            StoredFeatureBehaviorReference reference = findReference(behavior);
            // commit(true) writes the behavior's current state back through its reference.
            reference.commit(true);
        }
        syncLibWithCommonData();
    }

    @Override
    public List<FeatureBehavior> copyInStorage(List<FeatureBehavior> t) throws UserVisibleException {

        // Every clone is named before any is stored. If one name cannot be found, the exception
        // leaves all the clones unstored.
        List<FeatureBehavior> clones = new ArrayList<>();

        for(FeatureBehavior featureBehavior : t){

            FeatureBehavior clone = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(featureBehavior);

            if(generateUnusedName(clone))
            {
                clone.setEnabled(false);
                clone.setEditable(true);

                clones.add(clone);
            }
            else
            {
                throw new UserVisibleException("Already exists");
            }

        }

        addToStorage(clones);

        return clones;
    }

    public FeatureBehavior createFeatureBehaviorInStorage(String type) throws UserVisibleException
    {
        FeatureBehavior behavior = buildDefaultBehavior(type);
        StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);

        // Unlike createInStorage, the name is made unique before registering. When no free name
        // exists, nothing is stored and null is returned.
        if(generateUnusedName(behavior))
        {
            ((DM) app).addStoredFeatureBehavior(reference);
            behaviors.add(behavior);
            references.add(reference);
            return behavior;
        }
        return null;
    }

    private boolean generateUnusedName(FeatureBehavior behavior)
    {
        String name = behavior.getName();

        int tries = 1;

        // tries is compared before it is incremented, so the suffixes run from 2 to 1000. For
        // example, "Feature" first becomes "Feature 2". A suffix is always added, even when the
        // plain name was free, and on failure the name stays at "Feature 1000".
        while(tries++ < 1000)
        {
            behavior.setName(name + " " + tries);

            if(!containsSame(behavior))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<FeatureBehavior> reloadFromStorage()
    {
        // On the first call, from the constructor, both lists are created. Later calls clear them
        // in place, so code holding the lists sees the reload.
        if(references == null)
        {
            references = new ArrayList<>();
            behaviors = new ArrayList<>();
        }
        else
        {
            behaviors.clear();
            references.clear();
        }

        try
        {
            for(StoredFeatureBehaviorReference ref : ((DM) app).accessStoredFeatureBehavior())
            {
                FeatureBehavior behavior = ref.accessObject();
                references.add(ref);
                behaviors.add(behavior);
            }
        }
        catch(XMLException | UserVisibleException | IOException e)
        {
            // A read error is logged and ends the loop, keeping the entries already loaded.
            lg.error(e);
        }

        return behaviors;
    }

    @Override
    public void addToStorage(FeatureBehavior behavior) throws UserVisibleException
    {
        behaviors.add(behavior);
        StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);
        ((DM) app).addStoredFeatureBehavior(reference);
        references.add(reference);
        syncLibWithCommonData();
    }

    @Override
    public void deleteFromStorage(List<FeatureBehavior> behaviors) throws IOException, XMLException {
        // Resolves every reference before the batch delete, then removes the references and the
        // behaviors from both lists.
        List<StoredFeatureBehaviorReference> doomed = new ArrayList<>();

        for(FeatureBehavior behavior : behaviors)
        {
            doomed.add(findReference(behavior));
        }

        ((DM)app).accessStoredObjManager().batchDeleteAndRemove("feature", doomed);
        references.removeAll(doomed);
        this.behaviors.removeAll(behaviors);
        syncLibWithCommonData();
    }

    @Override
    public void refreshAfterStorageChanged()
    {
        // Pushes the library to the creatures first, then refreshes common data.
        syncAllWithoutUpdateEffects();
        syncLibWithCommonData();
    }

    @Override
    public void updateInStorage(FeatureBehavior behavior) throws IOException, XMLException
    {
        StoredFeatureBehaviorReference reference = findReference(behavior);
        reference.commit(true);
        syncLibWithCommonData();
    }

    private StoredFeatureBehaviorReference findReference(FeatureBehavior behavior) throws IOException, XMLException {
        // Linear scan comparing each stored object by equals. It returns null when nothing
        // matches, and accessObject can throw storage exceptions.
        for(StoredFeatureBehaviorReference ref : references){
            if(ref.accessObject().equals(behavior)){
                return ref;
            }
        }

        return null;
    }

    @Override
    public void broadcastChanges() {
        ((DM) app).broadcastGame();
    }

    @Override
    public void syncLibWithCommonData() {
        // Common data gets a copy of the list, so later changes here reach it only on the next
        // sync.
        if(app.accessCommonDataSyncManager() != null)
            app.accessCommonDataSyncManager().getFeatureLibraryCommonData().setBehaviors(new ArrayList<>(behaviors));
    }

    @Override
    public void forceSyncWithCreatures(FeatureBehavior behavior, Set<GenericCreatureModel> creatureModels) {

    }

    @Override
    public void forceSyncWithDependentLibraries(FeatureBehavior behavior) {

    }

    @Override
    public void forceSyncItemsOnMap(FeatureBehavior behavior) {

    }

    @Override
    public void forceSyncAll() {

    }

    @Override
    public FeatureBehavior createInStorage() throws UserVisibleException
    {
        // Added to behaviors, references and storage without generateUnusedName.
        FeatureBehavior behavior = buildDefaultBehavior();
        behaviors.add(behavior);
        StoredFeatureBehaviorReference reference = new StoredFeatureBehaviorReference(behavior);
        ((DM) app).addStoredFeatureBehavior(reference);
        references.add(reference);
        syncLibWithCommonData();

        return behavior;
    }
}
