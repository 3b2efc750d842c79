package com.calsatro.res.client;

import com.calsatro.res.RESListing;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A player's copy of the judge's resource store: fetches an entity's bytes over the link once and
 * keeps them.
 */
public class RESClient implements RESListing {
	/**
	 * Asks the judge for an entity's bytes.
	 */
	public interface Fetcher {
		byte[] fetch(String category, short id) throws UnknownEntityException, IOException, TransportException;
	}

	/**
	 * Asks the judge what the store holds of a category.
	 */
	public interface Lister {
		Collection<RESEntity> list(String category) throws IOException, TransportException;
	}

	private final Fetcher _fetcher;
	private final Lister _lister;
	private final Map<String, byte[]> _data = new ConcurrentHashMap<>();
	private final Map<String, Image> _images = new ConcurrentHashMap<>();

	public RESClient(Fetcher fetcher, Lister lister) {
		_fetcher = fetcher;
		_lister = lister;
	}

	@Override
	public Collection<RESEntity> getListing(String category) throws IOException {
		try {
			return _lister.list(category);
		} catch (TransportException e) {
			throw new IOException("The Judge could not be reached", e);
		}
	}

	private static String key(String category, short id) {
		return category + ":" + id;
	}

	/**
	 * @return the image if it has been fetched, or null
	 */
	public Image getCachedImageOrNull(String category, short id) {
		return _images.get(key(category, id));
	}

	/**
	 * Fetches the entity if it has not been, and reads it as an image.
	 */
	public Image getEntityAsImage(String category, short id) throws UnknownEntityException, IOException, TransportException {
		Image image = getCachedImageOrNull(category, id);
		if (null != image)
			return image;
		String key = key(category, id);
		byte[] data = _data.get(key);
		if (null == data) {
			data = _fetcher.fetch(category, id);
			_data.put(key, data);
		}
		image = ImageIO.read(new ByteArrayInputStream(data));
		if (null == image)
			throw new IOException("Not an image: " + key);
		_images.put(key, image);
		return image;
	}

	/**
	 * @return the entity's bytes if they have been fetched, or null
	 */
	public byte[] getRawEntityData(String category, short id) throws TransportException {
		return _data.get(key(category, id));
	}
}
