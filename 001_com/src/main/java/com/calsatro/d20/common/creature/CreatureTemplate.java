package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * What a creature is, apart from where it stands in a game: for now its name and team.
 */
public class CreatureTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private byte _team;
	private String _owner;
	private short _imageID;
	private int _speed;
	private String _speedType;
	private int _facing;
	private final CreatureSpeeds _speeds = new CreatureSpeeds();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public byte getTeam() {
		return _team;
	}

	public void setTeam(byte team) {
		_team = team;
	}

	/**
	 * @return the player who commands the creature, or null for the judge's own
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	/**
	 * @return the speed, in the map's units, of the way it moves now; 0 when the legacy speed holds
	 */
	public int getSpeed() {
		return _speed;
	}

	public void setSpeed(int speed) {
		_speed = speed;
	}

	/**
	 * @return how it moves, such as "Fly", which the rules turn into the verb of a move
	 */
	public String getSpeedType() {
		return _speedType;
	}

	public void setSpeedType(String speedType) {
		_speedType = speedType;
	}

	public CreatureSpeeds accessSpeeds() {
		return _speeds;
	}

	/**
	 * @return the way it faces, in degrees
	 */
	public int getFacing() {
		return _facing;
	}

	public void setFacing(int facing) {
		_facing = facing;
	}
}
