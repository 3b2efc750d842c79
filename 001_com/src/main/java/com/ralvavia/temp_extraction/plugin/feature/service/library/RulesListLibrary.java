package com.ralvavia.temp_extraction.plugin.feature.service.library;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A library of one kind of object: the judge's is kept in the campaign and shared with the players; a player's mirrors the shared list and changes nothing.
 */
public abstract class RulesListLibrary<T extends LibraryObject> extends CommonRulesLibrary<T> {
	protected final ArrayList<T> entries = new ArrayList<>();
	/**
	 * The judge's storage; null for a player.
	 */
	private final StoredLibraryEntries<T> _stored;

	/**
	 * @param kind the stored-object kind the judge keeps the entries under
	 */
	protected RulesListLibrary(AbstractApp<?> app, String kind) {
		super(app);
		_stored = app instanceof DM ? new StoredLibraryEntries<>((DM) app, kind, entries) : null;
		if (null != _stored)
			_stored.reload();
	}

	/**
	 * A copy of the entries, never taken halfway through a reload of the judge's.
	 */
	protected List<T> peekEntries() {
		if (null == _stored)
			return new ArrayList<>(entries);
		synchronized (_stored) {
			return new ArrayList<>(entries);
		}
	}

	/**
	 * @return a new entry with its base name, which gets the first free number
	 */
	protected abstract T buildNew();

	protected abstract List<T> peekShared(FeatureLibraryCommonData data);

	protected abstract void pokeShared(FeatureLibraryCommonData data, List<T> shared);

	/**
	 * The judge shares its entries; a player takes the shared ones.
	 */
	@Override
	public void syncLibWithCommonData() {
		FeatureLibraryCommonData data = app.accessCommonDataSyncManager().getFeatureLibraryCommonData();
		if (null != _stored)
			pokeShared(data, entries);
		else {
			entries.clear();
			entries.addAll(peekShared(data));
		}
	}

	@Override
	public void broadcastChanges() {
		if (app instanceof DM)
			((DM) app).broadcastGame();
	}

	@Override
	public T createInStorage() throws UserVisibleException {
		return createInStorage(buildNew());
	}

	/**
	 * Stores the new entry under the first free number of its name.
	 */
	protected T createInStorage(T entry) throws UserVisibleException {
		if (null == _stored)
			return null;
		entry.setName(_stored.unusedName(entry.getName()));
		addToStorage(entry);
		return entry;
	}

	@Override
	public List<T> reloadFromStorage() {
		if (null != _stored)
			return _stored.reload();
		syncLibWithCommonData();
		return entries;
	}

	@Override
	public void addToStorage(T entry) throws UserVisibleException {
		if (null == _stored)
			return;
		_stored.add(entry);
		syncLibWithCommonData();
	}

	@Override
	public void deleteFromStorage(List<T> doomed) {
		if (null == _stored)
			return;
		_stored.delete(doomed);
		syncLibWithCommonData();
	}

	@Override
	public void updateInStorage(T entry) throws IOException, XMLException {
		if (null == _stored)
			return;
		_stored.update(entry);
		syncLibWithCommonData();
	}

	@Override
	public T copyInStorage(T entry) throws UserVisibleException {
		if (null == _stored)
			return null;
		T copy = _stored.copy(entry);
		syncLibWithCommonData();
		return copy;
	}

	@Override
	public List<T> findSame(T entry) {
		return entries.stream().filter(e -> e.same(entry)).collect(Collectors.toList());
	}

	@Override
	public void exportToDirectory(T entry, File location) throws UserVisibleException {
		exportToXML(entry, new File(location, entry.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".xml"));
	}

	@Override
	public void exportToXML(T entry, File location) throws UserVisibleException {
		if (entry.isEncrypted())
			throw new UserVisibleException("Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
		super.exportToXML(entry, location);
	}
}
