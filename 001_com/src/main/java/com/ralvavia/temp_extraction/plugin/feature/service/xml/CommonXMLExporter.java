package com.ralvavia.temp_extraction.plugin.feature.service.xml;

import com.sengent.common.control.exception.UserVisibleException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Writes an object of the program's own classes to an XML file and reads it back; a web extension
 * also keeps its creature's template as JSON.
 *
 * @param <T> the kind of object
 */
public class CommonXMLExporter<T> {
	private final XStream _xstream = new XStream();

	public CommonXMLExporter() {
		_xstream.allowTypesByWildcard(new String[] { "com.ralvavia.**", "com.calsatro.**", "com.fasterxml.jackson.databind.node.**", "com.teamdev.jxbrowser.chromium.JSONString" });
		// The program's own lists (a creature's special abilities) and sorted maps (its skills) are
		// kept as plain collections: XStream's own converters for them reach into java.util, which
		// Java 17 refuses.
		_xstream.registerConverter(new CollectionConverter(_xstream.getMapper()) {
			@Override
			public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
				return null != type && ArrayList.class != type && ArrayList.class.isAssignableFrom(type);
			}
		});
		_xstream.registerConverter(new MapConverter(_xstream.getMapper(), TreeMap.class));
	}

	/**
	 * Writes the object, making the file's folder when missing.
	 */
	public void exportToXML(T object, File file) throws UserVisibleException {
		try {
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				out.write(_xstream.toXML(object).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | XStreamException e) {
			throw new UserVisibleException("Could not export to " + file, e);
		}
	}

	public T importFromXML(File file) throws UserVisibleException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return fromXML(in);
		} catch (IOException e) {
			throw new UserVisibleException("Could not import " + file.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public T fromXML(InputStream in) throws IOException {
		try {
			return (T) _xstream.fromXML(in);
		} catch (XStreamException | ClassCastException e) {
			throw new IOException("Not a library object", e);
		}
	}
}
