package com.calsatro.d20.common.util;

import com.calsatro.d20.common.util.provider.Creature;
import com.calsatro.d20.common.util.provider.Floor;
import com.calsatro.d20.common.util.provider.ImageProviderCategory;
import com.calsatro.d20.common.util.provider.Item;
import com.calsatro.res.UnknownEntityException;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * Serves the images of the resource store by category and id. Creatures ("CTR"), floors ("FLR")
 * and items ("ITEM") go through their category, which has built-in images and a fallback; any other
 * category, such as "MARKERS", is served as stored.
 */
public abstract class ImageProvider {
	private final Creature _creature = new Creature(this);
	private final Floor _floor = new Floor(this);
	private final Item _item = new Item(this);

	public abstract Image getEntityAsImage(String category, short id) throws UnknownEntityException, IOException;

	public abstract ImageIcon getImageIcon(String category, short id) throws UnknownEntityException, IOException;

	public abstract byte[] getRawEntityData(String category, short id) throws UnknownEntityException, IOException;

	private ImageProviderCategory category(String category) {
		switch (category) {
		case "CTR":
			return _creature;
		case "FLR":
			return _floor;
		case "ITEM":
			return _item;
		default:
			return null;
		}
	}

	/**
	 * @return the image, or the category's stand-in when it is unknown or unreadable
	 */
	public Image getImage(String category, short id) {
		ImageProviderCategory owner = category(category);
		if (null != owner)
			return owner.getImage(id);
		try {
			return getEntityAsImage(category, id);
		} catch (UnknownEntityException | IOException e) {
			return getAnonymous(category);
		}
	}

	public Image getCreatureImage(short id) {
		return _creature.getImage(id);
	}

	public Image getAnonymous(String category) {
		ImageProviderCategory owner = category(category);
		return null == owner ? _creature.getAnonymous() : owner.getAnonymous();
	}

	/**
	 * The floor palette: the colours of the floor ids below 256.
	 */
	public Color[] getReservedFloorColors() {
		return _floor.get_colors();
	}
}
