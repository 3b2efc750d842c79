/*
 * Base for script libraries: it holds the in-memory script list that subclasses fill from storage
 * and keep in sync. On top of that list it offers name lookup, default script templates, a
 * validator built on first use, and XML export. Duplicate detection compares names while ignoring
 * case. Export refuses encrypted scripts before handing over to the parent's XML writer.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class AbstractScriptLibraryService extends CommonRulesLibrary<Script>{

	protected static final Logger lg = Logger.getLogger(AbstractScriptLibraryService.class);
	/**
	 * setScripts and subclasses may replace this list outright. getScripts hands back the current
	 * list object itself.
	 */
	protected List<Script> scripts = new ArrayList<>();
	private ScriptValidator _validator;
	
	public AbstractScriptLibraryService(AbstractApp abstractApp) {
		super(abstractApp);
	}
	
	//getters setters
	
	public List<Script> getScripts() {
		return scripts;
	}
	
	public void setScripts(List<Script> scripts) {
		this.scripts = scripts;
	}
	
	
	/**
	 * The validator, made on first use with the valid scripts of the library in scope.
	 */
	public synchronized ScriptValidator getValidator() {
		// The validator is built only once, so scripts added to the list or made valid after the
		// first call do not reach its scope through this method.
		if (null == _validator) {
			_validator = new ScriptValidator();
			// Only scripts whose isValid is true add their source text to the library scope.
			for (Script script : getScripts())
				if (script.isValid())
					_validator.addToLibScope(script.getScript());
		}
		return _validator;
	}

	//behavior
	
	@Override
	public abstract void syncLibWithCommonData();
	

	public abstract Script getScript(String name);

	@Override
	public abstract Script createInStorage() throws UserVisibleException;

	@Override
	public abstract List<Script> reloadFromStorage();
	
	@Override
	public abstract void addToStorage(Script common) throws UserVisibleException;

	@Override
	public abstract void deleteFromStorage(List<Script> common) throws IOException, XMLException;

	@Override
	public abstract void updateInStorage(Script common) throws IOException, XMLException;

	@Override
	public abstract Script copyInStorage(Script script) throws UserVisibleException; 

	
	
	public Script buildDefaultScript(){
		Script script = new Script();
		script.setName("new script");
		script.setProduct("product");
		script.setSource("source");
		script.setScript("print('Hello World!');");
		return script;
	}

	/**
	 * A script the script editor's validation passes: its name is that of its main function, which returns a value.
	 */
	public Script buildDefaultValidScript() {
		Script script = buildDefaultScript();
		script.setName("newScript");
		script.setScript("function newScript() {\n\treturn true;\n}");
		return script;
	}
	
	/**
	 * Matches by name, as scripts are addressed. generateUnusedName relies on it to detect a clash
	 * after renaming.
	 */
	public boolean containsSameScript(Script sc) {
		return !findSame(sc).isEmpty();
	}
	
	@Override
	public List<Script> findSame(Script sc) {
		// The comparison ignores case, so "Heal" and "heal" match; the result holds every script
		// with a matching name, which may be more than one.
		return getScripts().stream().filter(script -> script.getName().equalsIgnoreCase(sc.getName())).collect(Collectors.toList());
	}

	@Override
	public void exportToDirectory(Script t, File location) throws UserVisibleException {
		String regex = "[^a-zA-Z0-9.-]"; //characters not allowed in the file name become underscores
		// For example, "Heal Wounds 2" becomes "Heal_Wounds_2", written as Heal_Wounds_2.xml in
		// the given directory.
		String fn = t.getName().replaceAll(regex, "_");
		File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");
		exportToXML(t, file);
		
	}
	
	@Override
	public void exportToXML(Script t, File location) throws UserVisibleException {
		// The check runs before anything is written, so an encrypted script leaves no file behind.
		if(t.isEncrypted()){
			throw new UserVisibleException("Locked pool may not be exported. \nPlease deselect any features that are locked and try again.");
		}
		super.exportToXML(t, location);
	}
	
}
