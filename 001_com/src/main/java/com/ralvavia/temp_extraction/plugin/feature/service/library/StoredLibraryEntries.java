package com.ralvavia.temp_extraction.plugin.feature.service.library;

import com.calsatro.d20.dm.DM;
import com.calsatro.storedobject.StoredObjectRef;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The judge's entries of one kind of library object kept in the campaign's stored objects, each with its stored reference.
 * The library tables reload and write from their own task threads, so one change or reload runs at a time.
 */
public class StoredLibraryEntries<T extends LibraryObject> {
	private static final Logger lg = Logger.getLogger(StoredLibraryEntries.class);

	private final DM _dm;
	private final String _kind;
	private final List<T> _entries;
	private final List<StoredObjectRef<T>> _refs = new ArrayList<>();

	/**
	 * @param entries the library's list, which this keeps in step with storage
	 */
	public StoredLibraryEntries(DM dm, String kind, List<T> entries) {
		_dm = dm;
		_kind = kind;
		_entries = entries;
	}

	/**
	 * Reads the entries again; one that can't be read is logged and left out.
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<T> reload() {
		_entries.clear();
		_refs.clear();
		for (StoredObjectRef<T> ref : _dm.accessStoredObjManager().list(_kind, () -> new StoredObjectRef<T>()))
			try {
				T entry = ref.accessObject();
				_refs.add(ref);
				_entries.add(entry);
			} catch (IOException | XMLException e) {
				lg.error("Could not read a stored " + _kind, e);
			}
		return _entries;
	}

	public synchronized void add(T entry) throws UserVisibleException {
		StoredObjectRef<T> ref = new StoredObjectRef<>();
		ref.setEncrypted(entry.isEncrypted());
		ref.assignObject(entry);
		try {
			_dm.accessStoredObjManager().add(_kind, ref);
		} catch (IOException | XMLException e) {
			throw new UserVisibleException("Could not store the " + _kind, e);
		}
		_refs.add(ref);
		_entries.add(entry);
	}

	/**
	 * Writes the entry, changed in place, again; an entry read before the last reload takes the place of its newer
	 * copy.
	 */
	public synchronized void update(T entry) throws IOException, XMLException {
		int i = indexOf(entry);
		if (i < 0)
			throw new IOException("No stored " + _kind + " " + entry.getName());
		_refs.get(i).assignObject(entry);
		_entries.set(i, entry);
		_refs.get(i).commit(true);
	}

	public synchronized void delete(List<T> doomed) {
		List<StoredObjectRef<T>> refs = new ArrayList<>();
		for (T entry : new ArrayList<>(doomed)) {
			int i = indexOf(entry);
			if (i >= 0) {
				refs.add(_refs.remove(i));
				_entries.remove(i);
			}
		}
		_dm.accessStoredObjManager().batchDeleteAndRemove(_kind, refs);
	}

	/**
	 * Stores a deep copy named after the entry with the first free number, from 2 on; a trait or item copied gets an
	 * id of its own.
	 */
	@SuppressWarnings("unchecked")
	public synchronized T copy(T entry) throws UserVisibleException {
		T clone = (T) ObjectLibrary.deepCloneUsingSerialization(entry);
		clone.setName(unusedName(entry.getName()));
		if (clone instanceof FeatureTrigger)
			((FeatureTrigger) clone).setId(UUID.randomUUID().toString());
		add(clone);
		return clone;
	}

	/**
	 * @return the name followed by the first number from 2 that no entry has
	 */
	public String unusedName(String name) {
		for (int n = 2;; n++) {
			String candidate = name + " " + n;
			if (_entries.stream().noneMatch(e -> candidate.equalsIgnoreCase(e.getName())))
				return candidate;
		}
	}

	/**
	 * By identity: the table and editors change the entries in place; a trait or item read before the last reload
	 * by its id.
	 */
	private int indexOf(T entry) {
		for (int i = 0; i < _entries.size(); i++)
			if (_entries.get(i) == entry)
				return i;
		if (entry instanceof FeatureTrigger)
			for (int i = 0; i < _entries.size(); i++)
				if (((FeatureTrigger) entry).getId().equals(((FeatureTrigger) _entries.get(i)).getId()))
					return i;
		return _entries.indexOf(entry);
	}
}
