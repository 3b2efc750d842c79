package com.calsatro.storedobject;

import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

/**
 * Keeps stored objects in a folder per kind ("feature", "script", ...) under the campaign.
 */
public class StoredObjectManager {
	private static final Logger lg = Logger.getLogger(StoredObjectManager.class);

	private final File _root;

	public StoredObjectManager(File root) {
		_root = root;
	}

	/**
	 * Gives the reference a new file of the kind and writes its object there.
	 */
	public void add(String kind, StoredObjectRef<?> ref) throws IOException, XMLException {
		File folder = new File(_root, kind);
		folder.mkdirs();
		long stamp = System.currentTimeMillis();
		File file;
		while ((file = new File(folder, stamp + ".obj")).exists())
			stamp++;
		ref.assignFile(file);
		ref.commit(true);
	}

	/**
	 * The stored references of the kind, in the order they were added.
	 */
	public <R extends StoredObjectRef<? extends Serializable>> List<R> list(String kind, Supplier<R> maker) {
		List<R> refs = new ArrayList<>();
		File[] files = new File(_root, kind).listFiles((dir, name) -> name.endsWith(".obj"));
		if (null == files)
			return refs;
		Arrays.sort(files);
		for (File file : files) {
			R ref = maker.get();
			ref.assignFile(file);
			refs.add(ref);
		}
		return refs;
	}

	public void batchDeleteAndRemove(String kind, Collection<? extends StoredObjectRef<?>> refs) {
		for (StoredObjectRef<?> ref : refs) {
			ref.delete();
			lg.info("Deleted stored " + kind + " " + ref.accessFile());
		}
	}
}
