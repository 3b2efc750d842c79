package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

/**
 * What an import does with an object the library already holds the same of.
 */
public enum ImportTypes {
	OVERWRITE("Overwrite same"), SKIP("Skip same"), ADD("Add alongside");

	private final String _name;

	ImportTypes(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the method labelled so, or null
	 */
	public static ImportTypes getEnum(String name) {
		for (ImportTypes type : values())
			if (type._name.equals(name))
				return type;
		return null;
	}
}
