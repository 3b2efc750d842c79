package com.ralvavia.temp_extraction.plugin.feature.service.xml;

import com.sengent.common.control.exception.UserVisibleException;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Writes an object to an XML file and reads it back, as JavaBeans: the public no-argument
 * constructor and the properties with both a getter and a setter. A part that can't be written is
 * left out with a warning.
 *
 * @param <T> the type of the object kept in the file
 */
public class CommonXMLExporter<T> {
	private static final Logger lg = Logger.getLogger(CommonXMLExporter.class);

	public void exportToXML(T object, File file) throws UserVisibleException {
		File folder = file.getAbsoluteFile().getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new UserVisibleException("Unable to create the folder " + folder);
		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
			encoder.setExceptionListener(e -> lg.warn("Left out of " + file + ": " + e));
			encoder.writeObject(object);
		} catch (IOException e) {
			throw new UserVisibleException("Unable to write " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	public T importFromXML(File file) throws UserVisibleException {
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, e -> lg.warn("Skipped in " + file + ": " + e))) {
			return (T) decoder.readObject();
		} catch (IOException | RuntimeException e) {
			throw new UserVisibleException("Unable to read " + file, e);
		}
	}
}
