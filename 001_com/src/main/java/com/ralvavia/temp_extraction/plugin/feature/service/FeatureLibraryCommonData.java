package com.ralvavia.temp_extraction.plugin.feature.service;

import java.io.Serializable;

/**
 * The feature library data the judge shares with players, so both sides run the same features.
 */
public class FeatureLibraryCommonData implements Serializable {
	private static final long serialVersionUID = 1L;
}
