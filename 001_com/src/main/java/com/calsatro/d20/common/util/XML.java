package com.calsatro.d20.common.util;

import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads an object of the program's own classes from its XML.
 */
public final class XML {
	private XML() {
	}

	public static Object fromXML(byte[] data) throws IOException {
		return new CommonXMLExporter<>().fromXML(new ByteArrayInputStream(data));
	}
}
