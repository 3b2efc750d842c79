package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Holds the library data the judge shares with players and keeps it current.
 */
public abstract class AbstractCommonDataSyncManager {
	protected static final Logger lg = Logger.getLogger(AbstractCommonDataSyncManager.class);

	protected final AbstractApp<?> abstractApp;
	protected FeatureLibraryCommonData featureLibraryCommonData;

	protected AbstractCommonDataSyncManager(AbstractApp<?> abstractApp) {
		this.abstractApp = abstractApp;
	}

	public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
		this.featureLibraryCommonData = featureLibraryCommonData;
	}

	public FeatureLibraryCommonData getFeatureLibraryCommonData() {
		return featureLibraryCommonData;
	}

	/**
	 * Brings the data up to date.
	 */
	public abstract void update();

	/**
	 * The hash of the data's content.
	 */
	public long calculateCurrentHash() {
		return featureLibraryCommonData.hashCode();
	}

	/**
	 * @return the size of the object serialized, in bytes
	 */
	protected static long sizeOf(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			lg.warn("Could not measure " + object, e);
		}
		return bytes.size();
	}
}
