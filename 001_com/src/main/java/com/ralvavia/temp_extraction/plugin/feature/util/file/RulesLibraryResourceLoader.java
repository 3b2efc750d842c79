package com.ralvavia.temp_extraction.plugin.feature.util.file;

import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.spell.SpellNotFoundException;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FeatsDecoder;
import com.ralvavia.temp_extraction.plugin.feature.util.file.decoder.FileDecoder;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The judge's legacy rules content, for the legacy import: traits from the feats file, items from the item catalog,
 * the spells of the binder's classes that the feature library lacks, and the binder's classes. Imported traits and items
 * are then archived: their lines move from the file to its ".archive" beside it.
 */
public class RulesLibraryResourceLoader {
	private final DM _dm;
	private final Map<String, FileDecoder<FeatureTrigger>> _decoders = new HashMap<>();

	public RulesLibraryResourceLoader(DM dm) {
		_dm = dm;
		_decoders.put(FeatsDecoder.KEY, new FeatsDecoder());
		_decoders.put("Item", new ItemsDecoder());
	}

	/**
	 * @return the legacy entries by kind: "Trait", "Item", "Spell" and "CreatureClassTemplate"
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, List> loadResources() {
		Map<String, List> found = new HashMap<>();
		_decoders.forEach((key, decoder) -> found.put(key, decoder.decode(readLines(decoder.getFile(_dm)))));
		found.put("Spell", legacySpells());
		found.put("CreatureClassTemplate", _dm.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList());
		return found;
	}

	/**
	 * Moves the lines of the imported traits and items out of their files.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void archive(Map<String, List> imported) throws UserVisibleException {
		for (Map.Entry<String, FileDecoder<FeatureTrigger>> entry : _decoders.entrySet()) {
			List selected = imported.get(entry.getKey());
			File file = entry.getValue().getFile(_dm);
			if (null == selected || selected.isEmpty() || null == file || !file.exists())
				continue;
			try {
				List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				List<String> kept = entry.getValue().archive(new ArrayList<>(lines), selected);
				List<String> moved = new ArrayList<>(lines);
				moved.removeAll(kept);
				Files.write(new File(file.getPath() + ".archive").toPath(), moved, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				Files.write(file.toPath(), kept, StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UserVisibleException("Could not archive " + file.getName(), e);
			}
		}
	}

	/**
	 * The spells of the binder's classes the feature library holds no spell of, as the library's spells "Imported".
	 */
	private List<FeatureBehavior> legacySpells() {
		List<FeatureBehavior> spells = new ArrayList<>();
		AbstractFeatureBehaviorLibraryService library = _dm.accessFeatureBehaviorLibrary();
		if (null == library)
			return spells;
		Set<String> known = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		library.getFeatureBehaviorList("Spell").forEach(b -> known.add(b.getName()));
		for (CreatureClassTemplate c : _dm.accessBinder_CreatureClass().getFullCreatureClassTemplateArrayList()) {
			SpellUniverse universe = c.accessSpellUniverse();
			for (String name : universe.accessFlattenedSpellNames())
				try {
					if (!known.add(name))
						continue;
					FeatureBehavior spell = library.buildDefaultBehavior("Spell");
					spell.setFeature(universe.accessSpell(name));
					spell.setName(name);
					spell.setSource("Imported");
					spell.setGroup("Imported");
					spell.setEnabled(true);
					spells.add(spell);
				} catch (SpellNotFoundException e) {
					// listed by the universe itself
				}
		}
		return spells;
	}

	private static List<String> readLines(File file) {
		try {
			return null == file || !file.exists() ? new ArrayList<>() : new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new ArrayList<>();
		}
	}

	/**
	 * The item catalog: "source|name" lines, read as the feats file's.
	 */
	private static final class ItemsDecoder implements FileDecoder<FeatureTrigger> {
		private final FeatsDecoder _lines = new FeatsDecoder();

		@Override
		public File getFile(DM dm) {
			return dm.accessCampaign().getItemCatalogFile();
		}

		@Override
		public List<FeatureTrigger> decode(List<String> fileContent) {
			List<FeatureTrigger> items = new ArrayList<>();
			for (FeatureTrigger line : _lines.decode(fileContent)) {
				ItemTemplate item = new ItemTemplate();
				item.setName(line.getName());
				item.setSource(line.getSource());
				items.add(item);
			}
			return items;
		}

		@Override
		public List<String> encode(List<FeatureTrigger> objects) {
			return _lines.encode(objects);
		}

		@Override
		public List<String> archive(List<String> original, List<FeatureTrigger> selected) {
			return _lines.archive(original, selected);
		}
	}
}
