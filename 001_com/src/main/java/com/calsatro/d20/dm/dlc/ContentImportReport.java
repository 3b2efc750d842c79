package com.calsatro.d20.dm.dlc;

import java.util.List;

/**
 * What an import of a product's files put into the campaign.
 */
public class ContentImportReport {
	private final List<String> _imported;

	public ContentImportReport(List<String> imported) {
		_imported = imported;
	}

	/**
	 * @return the keys of the files written
	 */
	public List<String> accessImported() {
		return _imported;
	}
}
