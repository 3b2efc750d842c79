package com.calsatro.d20.common.item;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

/**
 * An item a creature carries, which may give it features to use.
 */
public class ItemTemplate extends FeatureTrigger {
	private static final long serialVersionUID = 1L;

	private short _imageID;

	/**
	 * Its picture among the campaign's "ITEM" images.
	 */
	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	@Override
	public String getTriggerType() {
		return "Item";
	}
}
