package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.util.XML;
import com.mesamundi.common.util.UserVisibleException;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds a product's files by kind and imports its library objects into their library.
 */
public final class ImportLibraryObjectService {
	private ImportLibraryObjectService() {
	}

	/**
	 * @return the keys of the product's files of the category (the key's start)
	 */
	public static List<String> getRelevantKeys(String category, GlavBall ball) {
		return ball.getFileKeys().stream().filter(k -> k.startsWith(category)).collect(Collectors.toList());
	}

	/**
	 * @return the library objects of the category's files with the extension, marked locked as the product is
	 */
	public static List<LibraryObject> extractLibraryObjectsFromBall(GlavBall ball, boolean encrypted, String category, String extension) throws UserVisibleException {
		List<LibraryObject> objects = new ArrayList<>();
		for (String key : getRelevantKeys(category, ball))
			if (key.endsWith("." + extension))
				try {
					LibraryObject object = (LibraryObject) XML.fromXML(ball.unpackToMemory(key));
					object.setEncrypted(encrypted);
					objects.add(object);
				} catch (IOException | ClassCastException e) {
					throw new UserVisibleException("The product file " + key + " is not a library object", e);
				}
		return objects;
	}

	/**
	 * Adds each object; one the library holds the same of is overwritten, skipped or added alongside as the method says.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void importObjects(CommonRulesLibrary library, List<LibraryObject> objects, ImportTypes method) throws IOException, XMLException, com.sengent.common.control.exception.UserVisibleException {
		for (LibraryObject object : objects) {
			List same = library.findSame(object);
			if (!same.isEmpty() && ImportTypes.SKIP == method)
				continue;
			if (!same.isEmpty() && ImportTypes.OVERWRITE == method)
				library.deleteFromStorage(same);
			library.addToStorage(object);
		}
	}
}
