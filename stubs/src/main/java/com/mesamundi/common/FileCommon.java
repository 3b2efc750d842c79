// Stand-in for the outside helper library com.mesamundi: opening text files with a chosen decoding.
package com.mesamundi.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public final class FileCommon {
	private FileCommon() {
	}

	public interface BufferedReaderProvider {
		BufferedReader provide(File file) throws IOException;
	}

	/**
	 * Strict UTF-8: malformed or unmappable input makes a read throw a CharacterCodingException
	 * (MalformedInputException) instead of being replaced.
	 */
	public static BufferedReaderProvider BuffereReaderProvider_UTF_8() {
		return file -> new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8.newDecoder()
						.onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT)));
	}

	/**
	 * The platform's default charset, replacing anything it cannot decode.
	 */
	public static BufferedReaderProvider BuffereReaderProvider_Standard() {
		return file -> new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
	}
}
