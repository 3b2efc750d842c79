package com.calsatro.d20.common.creature;

import java.io.Serializable;

/**
 * What a creature is, apart from where it stands in a game: for now its name and team.
 */
public class CreatureTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private byte _team;
	private final CreatureTemplate_Classes _classes = new CreatureTemplate_Classes();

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

	public CreatureTemplate_Classes getClasses() {
		return _classes;
	}
}
