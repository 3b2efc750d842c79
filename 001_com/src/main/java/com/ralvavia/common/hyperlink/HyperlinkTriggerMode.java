package com.ralvavia.common.hyperlink;

/**
 * Where a triggered hyperlink opens.
 */
public enum HyperlinkTriggerMode {
	LocalAndRemote
}
