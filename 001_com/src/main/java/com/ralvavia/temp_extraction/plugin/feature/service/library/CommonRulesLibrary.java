package com.ralvavia.temp_extraction.plugin.feature.service.library;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of the libraries of rules content (features, triggers, pools, scripts) an app holds: storage
 * in the campaign, XML files and the sync with the data the judge shares.
 *
 * @param <T> the kind of content
 */
public abstract class CommonRulesLibrary<T> {
	protected final AbstractApp<?> app;
	private final CommonXMLExporter<T> _xml = new CommonXMLExporter<>();

	protected CommonRulesLibrary(AbstractApp<?> app) {
		this.app = app;
	}

	public AbstractApp<?> getApp() {
		return app;
	}

	/**
	 * Brings the library in line with the common data the judge shares.
	 */
	public abstract void syncLibWithCommonData();

	/**
	 * Tells the players of a change.
	 */
	public abstract void broadcastChanges();

	public abstract T createInStorage() throws UserVisibleException;

	public abstract List<T> reloadFromStorage();

	public abstract void addToStorage(T common) throws UserVisibleException;

	public abstract void deleteFromStorage(List<T> common) throws IOException, XMLException;

	public abstract void updateInStorage(T common) throws IOException, XMLException;

	public abstract T copyInStorage(T common) throws UserVisibleException;

	/**
	 * The entries that stand for the same thing as the given one (the same feature, the same name).
	 */
	public abstract List<T> findSame(T t);

	/**
	 * Whether an entry equal to the given one, name and content, is held.
	 */
	public boolean containsSame(T t) {
		return findSame(t).contains(t);
	}

	/**
	 * Writes the entry to a file of the folder named after it.
	 */
	public abstract void exportToDirectory(T t, File location) throws UserVisibleException;

	public void exportToXML(T t, File location) throws UserVisibleException {
		_xml.exportToXML(t, location);
	}

	public T importFromXML(File location) throws UserVisibleException {
		return _xml.importFromXML(location);
	}

	public void addToStorage(List<T> common) throws UserVisibleException {
		for (T t : common)
			addToStorage(t);
	}

	public void updateInStorage(List<T> common) throws IOException, XMLException {
		for (T t : common)
			updateInStorage(t);
	}

	public List<T> copyInStorage(List<T> common) throws UserVisibleException {
		List<T> copies = new ArrayList<>();
		for (T t : common)
			copies.add(copyInStorage(t));
		return copies;
	}

	public void deleteFromStorage(T common) throws IOException, XMLException {
		deleteFromStorage(new ArrayList<>(Collections.singletonList(common)));
	}

	/**
	 * Takes the entry out of force and stores it.
	 */
	public void disable(T t) throws IOException, XMLException {
		((LibraryObject) t).setEnabled(false);
		updateInStorage(t);
	}

	public void disable(List<T> common) throws IOException, XMLException {
		for (T t : new ArrayList<>(common))
			disable(t);
	}

	/**
	 * Puts the entry in force and takes out of force the others that stand for the same thing.
	 */
	public void enableAndDisableSame(T t) throws IOException, XMLException {
		for (T same : findSame(t))
			if (same != t && ((LibraryObject) same).isEnabled())
				disable(same);
		((LibraryObject) t).setEnabled(true);
		updateInStorage(t);
	}

	public void enableAndDisableSame(List<T> common) throws IOException, XMLException {
		for (T t : new ArrayList<>(common))
			enableAndDisableSame(t);
	}

	/**
	 * Reads the library again after its stored objects changed.
	 */
	public void refreshAfterStorageChanged() {
		reloadFromStorage();
	}

	/**
	 * Brings the creatures' copies of an entry in line with it; libraries whose entries creatures
	 * do not copy leave them.
	 */
	protected void forceSyncWithCreatures(T common, Set<GenericCreatureModel> creatureModels) {
	}

	/**
	 * Brings the libraries that hold copies of an entry in line with it; none by default.
	 */
	public void forceSyncWithDependentLibraries(T common) {
	}

	/**
	 * Brings the items on the map that hold an entry in line with it; none by default.
	 */
	public void forceSyncItemsOnMap(T common) {
	}

	/**
	 * Brings everything that holds copies of the entries in line with them; nothing by default.
	 */
	public void forceSyncAll() {
	}
}
