package com.calsatro.d20.dm.dlc;

import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.dm.DM;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Imports a product's chosen files into the campaign, each under its key, when made; then deletes the product file if asked and reports.
 */
public class ImportDownloadedContentLogic {
	private static final Logger lg = Logger.getLogger(ImportDownloadedContentLogic.class);

	/**
	 * @param delete the product file to delete afterwards, or null
	 * @param encrypted whether the product is locked content (its files keep no other mark here)
	 */
	public ImportDownloadedContentLogic(DM dm, GlavBall ball, Set<String> keys, File delete, DownloadedContentGump gump, boolean encrypted, Consumer<ContentImportReport> report) throws IOException {
		File root = dm.accessCampaign().getRoot();
		List<String> imported = new ArrayList<>();
		File base = root.getCanonicalFile();
		for (String key : new TreeSet<>(keys)) {
			File target = new File(root, key).getCanonicalFile();
			if (!target.toPath().startsWith(base.toPath())) {
				lg.warn("Skipped entry outside the campaign: " + key);
				continue;
			}
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), ball.unpackToMemory(key));
			imported.add(key);
		}
		lg.info("Imported " + imported.size() + " files" + (encrypted ? " of locked content" : ""));
		if (null != delete && !delete.delete())
			lg.warn("Could not delete " + delete);
		if (null != report)
			report.accept(new ContentImportReport(imported));
		if (null != gump)
			gump.refresh();
	}
}
