/*
 * Finds each image by a category folder and a numeric id under the campaign's res folder. Every
 * lookup goes through one existence check that turns a missing file into UnknownEntityException.
 * Decoded images are kept in memory so each one is read from disk once, while raw bytes are read
 * fresh on every call. A listing scans a category folder for the ids it holds.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.res.RESListing;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The judge's resource store: image files in the campaign, res/CATEGORY/ID.png.
 */
public final class CampaignImageProvider extends ImageProvider implements RESListing {
	private final File _res;
	/**
	 * Keyed by "category:id", for example "CTR:12", so equal ids in different categories do not
	 * collide.
	 */
	private final Map<String, Image> _cache = new HashMap<>();

	public CampaignImageProvider(File campaign) {
		_res = new File(campaign, "res");
	}

	private File file(String category, short id) throws UnknownEntityException {
		File file = new File(new File(_res, category), id + ".png");
		// A folder, or no file at all, at that path counts as unknown, so callers get one
		// exception type for both.
		if (!file.isFile())
			throw new UnknownEntityException("No " + category + " image " + id);
		return file;
	}

	@Override
	public synchronized Image getEntityAsImage(String category, short id) throws UnknownEntityException, IOException {
		String key = category + ":" + id;
		Image image = _cache.get(key);
		if (null == image) {
			image = ImageIO.read(file(category, id));
			_cache.put(key, image);
		}
		return image;
	}

	@Override
	public ImageIcon getImageIcon(String category, short id) throws UnknownEntityException, IOException {
		return new ImageIcon(getEntityAsImage(category, id));
	}

	@Override
	public byte[] getRawEntityData(String category, short id) throws UnknownEntityException, IOException {
		return Files.readAllBytes(file(category, id).toPath());
	}

	@Override
	public Collection<RESEntity> getListing(String category) {
		ArrayList<RESEntity> listing = new ArrayList<>();
		// Only names made of digits followed by ".png" pass the filter. list() returns null when
		// the category folder is missing, and the listing is then empty.
		String[] names = new File(_res, category).list((dir, name) -> name.matches("\\d+\\.png"));
		if (null != names)
			for (String name : names)
				listing.add(new RESEntity(category, Short.parseShort(name.substring(0, name.length() - 4))));
		// Sorted by id because the order of File.list is unspecified.
		listing.sort((a, b) -> Short.compare(a.getID(), b.getID()));
		return listing;
	}
}
