package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * DM-side library that keeps parallel lists of stored references and their scripts, and pushes the
 * scripts list into the shared library data after each change.
 */
public class ScriptLibraryService_DM extends AbstractScriptLibraryService {
	

	private List<StoredScriptReference> references;
	
	public ScriptLibraryService_DM(AbstractApp abstractApp) {
		super(abstractApp);
		reloadFromStorage();
	}

	@Override
	public void broadcastChanges() {
		accessDm().broadcastGame();
		
	}

	/*
	 * finders
	 */

	private DM accessDm() {
		return (DM) app;
	}

	@Override
	public Script getScript(String name) {
		// Case-insensitive, first match wins; null if none.
		Optional<Script> res = scripts.stream().filter(script -> script.getName().equalsIgnoreCase(name)).findFirst();
		return res.orElse(null);
	}

	/*
	 * Behaviour composions for model changes 
	 */

	@Override
	public Script copyInStorage(Script script) throws UserVisibleException {
		// Deep clone so that renaming never touches the original script.
		Script clone = (Script) ObjectLibrary.deepCloneUsingSerialization(script);

		if (generateUnusedName(clone)) {
			addToStorage(clone);
			syncLibWithCommonData();
			return clone;
		} else {
			throw new UserVisibleException("Already exists");
		}
	}

	@Override
	public Script createInStorage() throws UserVisibleException {

		Script common = buildDefaultScript();

		StoredScriptReference reference = new StoredScriptReference(common);

		// On failure the script is neither listed nor stored and null is returned.
		if (generateUnusedName(common)) {
			scripts.add(common);
			references.add(reference);
			accessDm().addStoredScript(reference);
			syncLibWithCommonData();
			return common;
		} else
			return null;

	}

	/**
	 * The bare name is never tried. Suffixes run from 2 to 1000, e.g. "new script" becomes "new
	 * script 2", then "new script 3". After 999 clashes it returns false and the script keeps the
	 * last name tried.
	 */
	private boolean generateUnusedName(Script script) {
		String name = script.getName();
		int tries = 1;
		while (tries++ < 1000) {
			script.setName(name + " " + tries);
			if (!containsSameScript(script)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<Script> reloadFromStorage() {

		// references is null only before the first load.
		if (references == null) {
			//Initialize collections
			references = new ArrayList<>();
			scripts = new ArrayList<>();
		} else { //clear Collections without getting other reference. 
			scripts.clear();
			references.clear();
		}

		try {
			for (StoredScriptReference ref : accessDm().accessStoredScript()) {
				try {
					Script script = ref.accessObject();
					references.add(ref);
					scripts.add(script);
				} catch (XMLException | IOException e) {
					// An unreadable script is logged and left out; the others still load.
					lg.error(e);
				}
			}

		} catch (XMLException | UserVisibleException | IOException e) {
			// A failure to list the stored scripts is only logged, and the lists stay empty.
			lg.error(e);
		}

		return scripts;

	}

	@Override
	public void addToStorage(Script commonScript) throws UserVisibleException {
		StoredScriptReference reference = new StoredScriptReference(commonScript);
		accessDm().addStoredScript(reference);
		scripts.add(commonScript);
		references.add(reference);
		syncLibWithCommonData();
	}

	@Override
	public void deleteFromStorage(List<Script> commonScripts) throws IOException, XMLException {

		List<StoredScriptReference> doomed = new ArrayList<>();
		// Each script is matched to its reference by equals through findReference.
		for (Script commonScript : commonScripts) {
			doomed.add(findReference(commonScript));
		}
		accessDm().accessStoredObjManager().batchDeleteAndRemove("script", doomed);
		references.removeAll(doomed);
		scripts.removeAll(commonScripts);

		syncLibWithCommonData();

	}

	@Override
	public void updateInStorage(Script commonScript) throws IOException, XMLException {
		StoredScriptReference reference = findReference(commonScript);
		// Edits are made on the script object itself, and committing persists the referenced
		// object; an imported script takes the place of the one of its name.
		if (null == reference) {
			Script held = getScript(commonScript.getName());
			reference = findReference(held);
			reference.assignObject(commonScript);
			scripts.set(scripts.indexOf(held), commonScript);
		}
		reference.commit(true);
		syncLibWithCommonData();
	}

	/**
	 * Linear scan that loads each stored object. Load errors are logged and count as no match;
	 * null if nothing matches.
	 */
	public StoredScriptReference findReference(Script commonScript) {
		return references.stream().filter(storedScriptReference -> {
			try {
				return storedScriptReference.accessObject().equals(commonScript);
			} catch (IOException | XMLException e) {
				lg.error(e);
				return false;
			}
		}).findFirst().orElse(null);
	}
	
	public void toggleEnableInStorage(List<Script> scripts) {
		for (Script script : scripts) {
			// Each script is flipped on its own, so a mixed selection stays mixed. A failed commit
			// is logged and the loop continues; sync runs once at the end.
			script.setEnabled(!script.isEnabled());
			
			StoredScriptReference reference = findReference(script);
			try {
				reference.commit(true);
			} catch (IOException | XMLException e) {
				lg.error(e);
			}
		}
		
		syncLibWithCommonData();
	}
	

	/*
	 * save commons to model object synchronization
	 */
	@Override
	public void syncLibWithCommonData() {
		// Hands over this very list, so the common data sees later in-place changes such as a
		// reload.
		accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setScripts(scripts);
	}
}
