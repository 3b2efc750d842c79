package com.ralvavia.temp_extraction.plugin.feature.util.file.decoder;

import com.calsatro.d20.dm.DM;

import java.io.File;
import java.util.List;

/**
 * Turns the lines of one of the game's files into objects and back.
 *
 * @param <T> the kind of object a line holds
 */
public interface FileDecoder<T> {
	/**
	 * @return the game file this decoder reads, or null when the judge has none
	 */
	File getFile(DM dm);

	List<T> decode(List<String> fileContent);

	List<String> encode(List<T> objects);

	/**
	 * @return the lines of the original without those of the selected objects
	 */
	List<String> archive(List<String> original, List<T> selected);
}
