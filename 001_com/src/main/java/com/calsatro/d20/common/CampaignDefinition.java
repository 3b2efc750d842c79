package com.calsatro.d20.common;

import java.io.Serializable;

/**
 * What a joining player learns of the judge's campaign.
 */
public final class CampaignDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _name;

	public CampaignDefinition(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
