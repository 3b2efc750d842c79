package com.calsatro.d20.common.options;

/**
 * The skills offered for a quick roll, by name.
 */
public class D20PreferenceModel_FastSkills {
	private String[] _skills = new String[0];

	public String[] getSkills() {
		return _skills;
	}

	public void setSkills(String[] skills) {
		_skills = skills;
	}
}
