/*
 * Implements the template library on top of the DM app's stored-object storage. A references list
 * of stored entries runs alongside the inherited name-ordered set, and reloadFromStorage, which
 * the constructor calls, rebuilds both from the DM's stored templates. Add, copy and create
 * register a stored reference and put the template in the set. Deletes remove stored entries and
 * references but leave the set to the next reload, and updates commit or re-add before reloading.
 * Other methods move templates between the library and the DM's class binder in both directions
 * and push the set into common sync data.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class CreatureClassTemplateLibraryService_DM extends AbstractCreatureClassTemplateLibraryService {

	//Storage
	private List<StoredCreatureClassTemplateReference> references;

	public CreatureClassTemplateLibraryService_DM(final AbstractApp app){
		super(app);
		// references is still null here, so reloadFromStorage takes its first-call branch and
		// creates both collections.
		reloadFromStorage();
	}

	@Override
	public void broadcastChanges() {
		accessDm().broadcastGame();
	}

	private DM accessDm(){ return (DM)app;}

	@Override
	public CreatureClassTemplate getCreatureClassTemplate(String name) throws CreatureClassNotInstalledException {
		// Linear, case-insensitive scan of the set; returns null when no name matches.
		for(CreatureClassTemplate t: creatureClassTemplates){
			if(t.getName().equalsIgnoreCase(name)){
				return t;
			}
		}
		return null;
	}
	//need to call this when item is added, deleted, updated in transfer storage
	//will propagate to sync manager and subsequent player apps
	@Override
	public void syncLibWithCommonData(){
		// Without a sync manager nothing is pushed; the sync data receives a copy of the list.
		if (accessDm().accessCommonDataSyncManager() != null) {
			accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setCreatureClassTemplates(new ArrayList<>(getCreatureClassTemplates()));
		}
	}

	@Override
	public void addToStorage(CreatureClassTemplate t) throws UserVisibleException {
		// Ids are filled first and a missing or empty raw source is encoded. The stored reference
		// is created before the set add, so a UserVisibleException from the DM leaves the set
		// unchanged.
		generateIdIfRequired(t);
		if (t.getRawSource() == null || t.getRawSource().isEmpty()) t.encode();
		createReference(t);
		// If the set already holds a template whose name matches ignoring case, this add leaves
		// the set unchanged while the stored reference remains.
		creatureClassTemplates.add(t);
	}

	public void addToBinder(CreatureClassTemplate t) {

	}
		
	public void removeFromBinder(final CreatureClassTemplate t){

	}
	
	private void createReference(CreatureClassTemplate t) throws UserVisibleException {
		generateIdIfRequired(t);
		StoredCreatureClassTemplateReference reference = new StoredCreatureClassTemplateReference(t);
		// The DM add comes first, so a failure there throws before the reference joins the list.
		accessDm().addStoredCreatureClassTemplate(reference);
		references.add(reference);
	}
	
	private void generateIdIfRequired(CreatureClassTemplate t)
	{
		// An idInLib of 0 counts as unassigned and gets an id from the DM; a null or empty id gets
		// a random UUID.
		if (t.getIdInLib() == 0)
		{
			t.setIdInLib(accessDm().generateID());
		}
		if (t.getId() == null || t.getId().isEmpty()) {
			t.setId(UUID.randomUUID().toString());
		}
	}


	@Override
	public CreatureClassTemplate createInStorage() {
		CreatureClassTemplate cts = buildDefaultCreatureClassTemplate();
		generateIdIfRequired(cts);
		StoredCreatureClassTemplateReference reference = new StoredCreatureClassTemplateReference(cts);
		// The template enters the set before the DM add. If that add fails, the error is only
		// logged; the template stays in the set without a reference and is still returned.
		creatureClassTemplates.add(cts);

		try {
			accessDm().addStoredCreatureClassTemplate(reference);
			references.add(reference);
		} catch (UserVisibleException e) {
			lg.error(e);
		}
		return cts;
	}

	@Override
	public void addToStorage(List<CreatureClassTemplate> t) throws UserVisibleException {
		// Adds one by one; an exception stops the loop, and templates added before it stay stored.
		for(CreatureClassTemplate cts:t){
			lg.info(cts.getName()+" added to storage.");
			addToStorage(cts);
		}
	}

	@Override
	public void updateInStorage(List<CreatureClassTemplate> t) throws IOException,XMLException {
		for(CreatureClassTemplate cts: t){
			generateIdIfRequired(cts);
			// Each template's reference is found by equals on its stored object and committed. The
			// set and references are then rebuilt from storage.
			StoredCreatureClassTemplateReference reference = findReference(cts);
			reference.commit(true);
		}
		reloadFromStorage();
	}

	public StoredCreatureClassTemplateReference findReference(CreatureClassTemplate	cts) throws IOException,XMLException {
		// Linear scan comparing each reference's object with cts by equals; returns null when none
		// matches.
		for (StoredCreatureClassTemplateReference ref : references) {
			if (ref.accessObject().equals(cts)) {
				return ref;
			}
		}
		return null;
	}

	@Override
	public CreatureClassTemplate copyInStorage(CreatureClassTemplate creatureClassTemplate) throws UserVisibleException {
		// As in the list version, the clone's id and idInLib are cleared so that addToStorage
		// assigns fresh ones.
		CreatureClassTemplate clone = (CreatureClassTemplate) ObjectLibrary.deepCloneUsingSerialization(creatureClassTemplate);
		if(generateUnusedName(clone)){
			clone.setId(null);
			clone.setIdInLib(0);
			addToStorage(clone);
			return clone;
		}
		throw new UserVisibleException("Already exists");
	}

	@Override
	public void deleteFromStorage(CreatureClassTemplate creatureClassTemplate) throws IOException, XMLException {
		List<CreatureClassTemplate> doomed = new ArrayList<>();
		doomed.add(creatureClassTemplate);
		deleteFromStorage(doomed);
	}

	@Override
	public List<CreatureClassTemplate> copyInStorage(List<CreatureClassTemplate> t) throws UserVisibleException {
		List<CreatureClassTemplate> clones = new ArrayList<>();
		// All clones are renamed before any is stored, so a name that cannot be freed throws
		// before anything is added. Cleared ids make addToStorage assign new ones.
		for(CreatureClassTemplate cts: t){
			CreatureClassTemplate clone = (CreatureClassTemplate) ObjectLibrary.deepCloneUsingSerialization(cts);
			if(generateUnusedName(clone)){
				clone.setId(null);
				clone.setIdInLib(0);
				clone.setEditable(true);
				clones.add(clone);
			}else{
				throw new UserVisibleException("Already exists");
			}
		}

		addToStorage(clones);
		return clones;
	}

	@Override
	public void deleteFromStorage(List<CreatureClassTemplate> cts) throws IOException, XMLException {
		List<StoredCreatureClassTemplateReference> doomed = new ArrayList<>();
		for(CreatureClassTemplate t: cts){
			// Only templates with a stored reference are queued, have their library id freed and
			// are disabled.
			StoredCreatureClassTemplateReference reference = findReference(t);
			if (reference != null && doomed.add(reference)){
				accessDm().freeID(t.getIdInLib());
				t.setEnabled(false);
			}
		}
		((DM)app).accessStoredObjManager().batchDeleteAndRemove("creatureclasstemplate", doomed);
		// The DM has already deleted the queued entries in one batch under the type key shown. The
		// templates themselves stay in the set until the next reload.
		references.removeAll(doomed);
	}

	@Override
	public void refreshAfterStorageChanged() {
		// Common data is pushed after the reload, so it receives the changed set.
		reloadFromStorage();
		syncLibWithCommonData();
	}

	@Override
	public List<CreatureClassTemplate> reloadFromStorage() {
		// The first call creates both collections; later calls clear them in place. Lists returned
		// earlier are copies and stay unchanged.
		if (references == null)
		{
			references = new ArrayList<>();
			creatureClassTemplates = new TreeSet<>(new CCTComp());
		}
		else
		{
			creatureClassTemplates.clear();
			references.clear();
		}

		try
		{
			/*
			 * 	Loads creatureClassTemplates into library.  Templates without raw source
			 *  are encoded and registered in the binder.
			 */

			List<StoredCreatureClassTemplateReference> lstRefs = accessDm().accessStoredCreatureClassTemplates();
			for (StoredCreatureClassTemplateReference ref : lstRefs)
			{
				CreatureClassTemplate cts = ref.accessObject();
				references.add(ref);
				generateIdIfRequired(cts);
				if(cts.getRawSource()==null || cts.getRawSource().isEmpty()){
					cts.encode();
					getApp().accessBinder_CreatureClass().addCreatureClassTemplate(cts);
					// The set then receives the binder's entry under this name rather than the
					// local object.
					cts = getApp().accessBinder_CreatureClass().getClasses().get(cts.getName());
				}
				creatureClassTemplates.add(cts);
			}

			return new ArrayList<>(creatureClassTemplates);
		}
		catch (XMLException | UserVisibleException | IOException e)
		{
			// On failure the error is logged, whatever loaded so far is pushed to the binder
			// without clearing it, and the partial list is returned.
			lg.error(e);
			syncToCreatureClassBinder(false);
			return new ArrayList<>(creatureClassTemplates);
		}
	}

	public ArrayList<String> getCreatureClassTemplateNames()	{
		ArrayList<String> names = new ArrayList<String>();
		// Names come out in the set's case-insensitive name order.
		getCreatureClassTemplates().forEach((t)->names.add(t.getName()));
		return names;
	}
	//populates the creatureClassTemplate library with installed classes (will not add duplicates)
	public void syncFromCreatureClassTemplateBinder(){
		try {
			// The binder is loaded from the DM's game file under that id. A failure is only
			// printed, and the sync goes on with the binder as it is.
			app.accessBinder_CreatureClass().load(accessDm().accessGameFile((short) 400));
		} catch(Exception e){
			System.out.println("Could not load binder from file classes.txt");
		}
		//mark all installed templates as enabled
		List<CreatureClassTemplate> binder = app.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList();
		binder.forEach(t->t.setEnabled(true));

		List<String> names = app.accessBinder_CreatureClass().getInstalledClassNames();
		List<CreatureClassTemplate> library = app.accessCreatureClassTemplateLibrary().getCreatureClassTemplates();
		List<String> found = new ArrayList<>();
		for(int b=0;b < names.size();b++){
			for(int l=0;l<library.size();l++){
				if(names.get(b).equalsIgnoreCase(library.get(l).getName())){
					found.add(names.get(b));
				}
			}
		}
		// Installed names already in the library, compared ignoring case, are removed. Each
		// remaining binder class is stored through addToStorage, and any failure skips only that
		// name.
		names.removeAll(found);
		for (String name : names) {
			try {
				addToStorage(app.accessBinder_CreatureClass().getClasses().get(name));
			} catch (Exception e) {
				continue;
			}
		}
	}
	//push library to the binder for use in character creation/leveling
	//only adds classes if the binder doesn't already have them
	public void syncToCreatureClassBinder(final boolean clear){
		// With clear set, the binder's class map is emptied first, so it is refilled with enabled
		// library templates only. The binder check uses the exact name as key.
		if(clear) {
			app.accessBinder_CreatureClass().getClasses().clear();
		}
		for(CreatureClassTemplate t: getCreatureClassTemplates()){
			if(t.isEnabled() && app.accessBinder_CreatureClass().getClasses().get(t.getName())==null) {
				app.accessBinder_CreatureClass().addCreatureClassTemplate(t);
			}
		}
	}

	@Override
	public void updateInStorage(CreatureClassTemplate cts) throws IOException, XMLException {
		try {
			// Replaces the entry by deleting and re-adding the same object. Deletion disables it and
			// frees its id, so its enabled state is put back and a fresh id is taken. A
			// UserVisibleException is logged and the reload still runs.
			boolean enabled = cts.isEnabled();
			deleteFromStorage(cts);
			cts.setEnabled(enabled);
			cts.setIdInLib(0);
			addToStorage(cts);
		} catch (UserVisibleException e) {
			lg.error("Could not update in storage", e);
		}
		// Runs even after a logged UserVisibleException; an IOException or XMLException propagates
		// and skips the reload.
		reloadFromStorage();
	}


}
