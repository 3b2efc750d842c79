package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.pc.PC;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

/**
 * PC side is read-only. Storage operations do nothing or return null, and scripts mirror the
 * library data the judge shares.
 */
public class ScriptLibraryService_PC extends AbstractScriptLibraryService {

	public ScriptLibraryService_PC(AbstractApp abstractApp) {
		// Nothing is loaded here; scripts stays empty until reloadFromStorage or
		// syncLibWithCommonData runs.
		super(abstractApp);
	}

	@Override
	public void broadcastChanges() {
		
	}

	
	@Override
	public void syncLibWithCommonData() {
		// Replaces the field with the shared data's list instead of copying into it.
		scripts = ((PC)app).accessCommonDataSyncManager().getFeatureLibraryCommonData().getScripts();
	}

	@Override
	public Script getScript(String name) {
		// Reads the shared data directly, so it finds scripts even before any sync.
		Optional<Script> res = ((PC) app).accessCommonDataSyncManager().getFeatureLibraryCommonData().getScripts().stream().filter(script -> script.getName().equalsIgnoreCase(name)).findFirst();
        return res.orElse(null);
	}

	/*
	 * Behaviour composions for model changes 
	 */

	@Override
	public Script createInStorage() throws UserVisibleException {
		return null;
	}

	@Override
	public List<Script> reloadFromStorage() {
		syncLibWithCommonData();
		return getScripts();
	}

	@Override
	public void addToStorage(Script common) throws UserVisibleException {
	}

	@Override
	public void deleteFromStorage(List<Script> common) throws IOException, XMLException {
	}

	@Override
	public void updateInStorage(Script common) throws IOException, XMLException {
	}

	@Override
	public Script copyInStorage(Script script) throws UserVisibleException {
		return null;
	}

}
