package com.ralvavia.temp_extraction.plugin.feature.service;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The feature library data the judge shares with players, so both sides run the same features. It
 * carries the judge's hash of it, so a player can ask whether it is still current.
 */
public class FeatureLibraryCommonData implements Serializable {
	private static final long serialVersionUID = 1L;

	private long _gmHash;
	private List<Script> _scripts = new ArrayList<>();
	private List<CreatureClassTemplate> _creatureClassTemplates = new ArrayList<>();

	public long getGmHash() {
		return _gmHash;
	}

	public void setGmHash(long gmHash) {
		_gmHash = gmHash;
	}

	public List<Script> getScripts() {
		return _scripts;
	}

	public void setScripts(List<Script> scripts) {
		_scripts = scripts;
	}

	public void setCreatureClassTemplates(List<CreatureClassTemplate> creatureClassTemplates) {
		_creatureClassTemplates = creatureClassTemplates;
	}

	/**
	 * Of the content only; the stamped hash is left out, so stamping it does not change it.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(_scripts, _creatureClassTemplates);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FeatureLibraryCommonData && Objects.equals(_scripts, ((FeatureLibraryCommonData) o)._scripts)
				&& Objects.equals(_creatureClassTemplates, ((FeatureLibraryCommonData) o)._creatureClassTemplates);
	}
}
