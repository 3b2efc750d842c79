/*
 * Stores a class's stats and spell list and converts them to and from key=value text: decode
 * builds a template from properties, format writes the fields back under the same keys, and that
 * text is cached as the raw source that getRawProperties parses. Only decode and encode refresh
 * the cache, so after a setter runs the text stays stale until encode is called. same compares
 * loosely, while equals and hashCode use the library id, the id and the name.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellBinder;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * A creature class of the library: attack progression, good saves, hit die, the class it varies
 * and its spell list, kept as the key=value lines of the classes file.
 */
public class CreatureClassTemplate extends LibraryObject implements Comparable<CreatureClassTemplate> {
	private static final long serialVersionUID = 1L;

	private static final String TYPE = "CreatureClass";

	private String _name;
	private final float _baseAttack;
	private final byte[] _saves;
	private final String _hitDie;
	private final String _variantOfClass;
	private final String[] _spells;
	private String _source = "";
	private String _product = "";
	private String _id;
	private String _rawSource;

	public CreatureClassTemplate(String name, float baseAttack, byte[] saves, String hitDie, String variantOfClass, String[] spells) {
		_name = name;
		_baseAttack = baseAttack;
		_saves = saves;
		_hitDie = hitDie;
		// A null variant becomes empty, so format skips the VariantOf line and callers need no
		// null check.
		_variantOfClass = null == variantOfClass ? "" : variantOfClass;
		_spells = spells;
	}

	/**
	 * Builds the class from its lines of the classes file; "Spells" names spells or gives their
	 * numbers in the spell binder.
	 */
	public static CreatureClassTemplate decode(SpellBinder binderSpells, String name, Properties props) {
		List<String> spells = new ArrayList<>();
		for (String s : split(props.getProperty("Spells"))) {
			// All-digit entries are looked up in the binder's spells by number, and other entries
			// are kept as names: "3, magic missile" gives the binder's spell 3, then "magic
			// missile".
			String named = s.matches("\\d+") ? binderSpells.accessSpells().get(Integer.valueOf(s)) : s;
			// A number that the binder lookup gives null for is dropped.
			if (null != named)
				spells.add(named);
		}
		String[] saves = split(props.getProperty("Saves"));
		byte[] saveBytes = new byte[saves.length];
		for (int i = 0; i < saves.length; i++)
			saveBytes[i] = Byte.parseByte(saves[i]);
		CreatureClassTemplate t = new CreatureClassTemplate(name, Float.parseFloat(props.getProperty("BaseAttack", "0")), saveBytes, props.getProperty("HitDie", "d8"),
				props.getProperty("VariantOf", ""), spells.toArray(new String[0]));
		t._source = props.getProperty("Source", "");
		t._product = props.getProperty("Product", "");
		t._id = props.getProperty("Id");
		t.setEnabled(Boolean.parseBoolean(props.getProperty("Enabled", "false")));
		t.setEncrypted(Boolean.parseBoolean(props.getProperty("Encrypted", "false")));
		t.setIdInLib(Integer.parseInt(props.getProperty("IdInLib", "0")));
		// Formatted only after every field is set, so the cache shows the defaults filled in: a
		// missing HitDie appears as HitDie=d8.
		t._rawSource = t.format();
		return t;
	}

	private static String[] split(String list) {
		// Null or blank gives no entries; otherwise the text splits on commas with any spaces
		// around them, so " 1, 0 ,2 " gives 1, 0 and 2.
		return null == list || list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
	}

	/**
	 * Keeps the class as its lines of the classes file.
	 */
	public void encode() {
		_rawSource = format();
	}

	private String format() {
		StringBuilder saves = new StringBuilder();
		for (byte b : _saves)
			saves.append(saves.length() > 0 ? "," : "").append(b);
		StringBuilder sb = new StringBuilder("CreatureClass=" + _name + "\n");
		line(sb, "BaseAttack", Float.toString(_baseAttack));
		line(sb, "Saves", saves.toString());
		line(sb, "HitDie", _hitDie);
		line(sb, "VariantOf", _variantOfClass);
		line(sb, "Spells", String.join(",", _spells));
		line(sb, "Source", _source);
		line(sb, "Product", _product);
		line(sb, "Id", _id);
		line(sb, "Enabled", Boolean.toString(isEnabled()));
		line(sb, "Encrypted", Boolean.toString(isEncrypted()));
		line(sb, "IdInLib", Integer.toString(getIdInLib()));
		return sb.toString();
	}

	private static void line(StringBuilder sb, String key, String value) {
		// Null and empty values write no line, so a null Id, an empty variant or no spells leave
		// their keys out, and decode then reads the defaults.
		if (null != value && !value.isEmpty())
			sb.append(key).append('=').append(value).append('\n');
	}

	/**
	 * The class's spell list; an entry "name:level" gives the spell's level, a bare name level 0.
	 */
	public SpellUniverse accessSpellUniverse() {
		List<GenericSpell> spells = new ArrayList<>();
		for (String entry : _spells) {
			int colon = entry.lastIndexOf(':');
			// colon > 0 keeps a name that starts with ':' whole; "fireball:3" gives fireball at
			// level 3, while "a:b" or "fireball" keep the whole text at level 0.
			boolean leveled = colon > 0 && entry.substring(colon + 1).matches("\\d+");
			spells.add(new GenericSpell(leveled ? entry.substring(0, colon) : entry, leveled ? Byte.parseByte(entry.substring(colon + 1)) : 0));
		}
		return new SpellUniverse(spells);
	}

	public String getRawSource() {
		return _rawSource;
	}

	public Properties getRawProperties() {
		// A template built by the constructor has no raw source until encode runs, so this returns
		// null.
		if (null == _rawSource)
			return null;
		Properties props = new Properties();
		try {
			props.load(new StringReader(_rawSource));
		} catch (IOException e) {
			return null;
		}
		return props;
	}

	public String accessName() {
		return _name;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String accessVariantOfClass() {
		return _variantOfClass;
	}

	public String getSource() {
		return _source;
	}

	public void setSource(String source) {
		_source = source;
	}

	public String getProduct() {
		return _product;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/**
	 * The same class: same name, source and product, ignoring case.
	 */
	@Override
	public boolean same(LibraryObject other) {
		if (!(other instanceof CreatureClassTemplate))
			return false;
		CreatureClassTemplate o = (CreatureClassTemplate) other;
		return _name.equalsIgnoreCase(o._name) && _source.equalsIgnoreCase(o._source) && _product.equalsIgnoreCase(o._product);
	}

	/**
	 * The same entry of the library, whether enabled, locked or editable or not: same ids and name.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CreatureClassTemplate))
			return false;
		CreatureClassTemplate t = (CreatureClassTemplate) o;
		return getIdInLib() == t.getIdInLib() && Objects.equals(_id, t._id) && Objects.equals(_name, t._name);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares; because setName changes one of them, renaming a
		// template held in a hash set or map changes its hash.
		return Objects.hash(getIdInLib(), _id, _name);
	}

	@Override
	public int compareTo(CreatureClassTemplate o) {
		// Compares by name only and ignores case, so two templates can compare as 0 without being
		// equal.
		return _name.compareToIgnoreCase(o._name);
	}
}
