package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * What a creature is, apart from where it stands in a game: for now its name, team and image.
 */
public class CreatureTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private byte _team;
	private short _imageID;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	public byte getTeam() {
		return _team;
	}

	public void setTeam(byte team) {
		_team = team;
	}
}
