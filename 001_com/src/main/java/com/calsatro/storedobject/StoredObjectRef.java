package com.calsatro.storedobject;

import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An object kept in a file of the campaign, loaded on first access; the lock (encrypted) flag is kept with it.
 *
 * @param <T> the kind of object
 */
public class StoredObjectRef<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;

	private File _file;
	private boolean _encrypted;
	private transient T _object;

	public void assignObject(T object) {
		_object = object;
	}

	public void setEncrypted(boolean encrypted) {
		_encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return _encrypted;
	}

	void assignFile(File file) {
		_file = file;
	}

	File accessFile() {
		return _file;
	}

	/**
	 * The object, read from its file the first time.
	 */
	@SuppressWarnings("unchecked")
	public T accessObject() throws IOException, XMLException {
		if (null == _object) {
			if (null == _file)
				throw new IOException("Not stored yet");
			try (FileInputStream fileIn = new FileInputStream(_file); ObjectInputStream in = new ObjectInputStream(fileIn)) {
				_encrypted = in.readBoolean();
				_object = (T) in.readObject();
			} catch (ClassNotFoundException | ClassCastException e) {
				throw new XMLException("Unreadable stored object " + _file, e);
			}
		}
		return _object;
	}

	/**
	 * Writes the object to its file.
	 *
	 * @param overwrite whether to replace a file already written
	 */
	public void commit(boolean overwrite) throws IOException, XMLException {
		T object = accessObject();
		if (!overwrite && _file.exists())
			return;
		_file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
			out.writeBoolean(_encrypted);
			out.writeObject(object);
		}
	}

	public void delete() {
		if (null != _file && _file.exists() && !_file.delete())
			throw new IllegalStateException("Could not delete " + _file);
		_object = null;
	}
}
