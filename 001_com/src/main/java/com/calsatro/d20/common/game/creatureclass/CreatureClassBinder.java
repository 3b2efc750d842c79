/*
 * Keeps a map of creature class templates keyed by name, sorted by key, and fills it by parsing
 * text from a string or a file. In that text each "CreatureClass=name" line starts a new block of
 * key=value properties. The two private load methods scan the lines and collect the properties of
 * the current block. When the next block starts or the input ends, they pass the block to the
 * static parseClass, which decodes it into a template using the spell binder. Public methods merge
 * those results into the instance map, and the query methods copy, sort and filter it, for example
 * splitting base classes from variants by whether accessVariantOfClass is empty.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.mesamundi.common.FileCommon;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.spell.SpellBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Each instance has its own class map and spell binder.
 */
public class CreatureClassBinder {

    /**
     * Creates a new CreatureClassBinder.
     */
    public CreatureClassBinder() {
        // The default constructor gives this binder its own SpellBinder, so spells added here are
        // not shared with any other binder.
        _binderSpells = new SpellBinder();
        _mapClasses = new TreeMap<>();
    }

    /**
     * Stores the given spell binder itself, so spells added through putAllSpells go into the
     * caller's object and templates decoded here resolve spells against it.
     */
    public CreatureClassBinder(SpellBinder binderSpells) {
        _binderSpells = binderSpells;
        _mapClasses = new TreeMap<>();
    }

    /**
     * Incoming templates replace any existing entries with the same key; other entries are kept.
     */
    public void putAll(Map<String, CreatureClassTemplate> classes) {
        _mapClasses.putAll(classes);
    }

    public void putAllSpells(Map<Integer, String> spells) {
        // Each map value is passed to addSpell as the first argument and its integer key as the
        // second.
        spells.forEach((key, value) -> _binderSpells.addSpell(value, key));
    }

    public SpellBinder accessBinderSpells() {
        return _binderSpells;
    }

    /**
     * This returns the live map, not a copy, so changes made by callers affect this binder.
     */
    public Map<String, CreatureClassTemplate> getClasses() {
        return _mapClasses;
    }

    /**
     * Each call builds a new list in key order, so changing the list does not change the binder.
     */
    public ArrayList<CreatureClassTemplate> getFullCreatureClassTemplateArrayList() {
        return new ArrayList<>(_mapClasses.values());
    }

    public CreatureClassTemplate[] getClassesArray() {
        return getFullCreatureClassTemplateArrayList().toArray(new CreatureClassTemplate[0]);
    }

    /**
     * A null name returns null instead of throwing; a non-null name with no entry throws
     * CreatureClassNotInstalledException.
     */
    public CreatureClassTemplate accessClass(String name)
            throws CreatureClassNotInstalledException {
        if (name == null) {
            return null;
        } else {
            CreatureClassTemplate template = _mapClasses.get(name);

            if (template != null) {
                return template;
            } else {
                throw new CreatureClassNotInstalledException(name);
            }
        }
    }

    /**
     * Only templates whose isEnabled is true are included, and the result is sorted by getName
     * rather than by map key.
     */
    public List<String> getEnabledClassNames() {
        List<String> names = new ArrayList<>();
        for (CreatureClassTemplate c : _mapClasses.values()) {
            if (c.isEnabled()) {
                names.add(c.getName());
            }
        }

        Collections.sort(names);

        return names;
    }

    public List<String> getInstalledClassNames() {
        List<String> names = new ArrayList<>();
        for (CreatureClassTemplate c : _mapClasses.values()) {
            names.add(c.getName());
        }

        Collections.sort(names);

        return names;
    }

    /**
     * The key must be non-null, because a TreeMap with natural ordering throws
     * NullPointerException when asked about a null key.
     */
    public boolean hasClass(String className) {
        return _mapClasses.containsKey(className);
    }

    /**
     * Arrays.asList gives a fixed-size view of the array, so add or remove on the result throws
     * UnsupportedOperationException.
     */
    public List<CreatureClassTemplate> getInstalledClasses() {
        CreatureClassTemplate[] classes = accessInstalledClasses();
        return Arrays.asList(classes);
    }

    /**
     * The copy is sorted by CreatureClassTemplate's own natural ordering before filtering, so the
     * result follows that ordering and not the string order of the keys; only templates with an
     * empty accessVariantOfClass are kept.
     */
    public CreatureClassTemplate[] accessInstalledClasses() {
        ArrayList<CreatureClassTemplate> classes = new ArrayList<>(_mapClasses.values());
        Collections.sort(classes);

        ArrayList<CreatureClassTemplate> retv = new ArrayList<>();
        for (CreatureClassTemplate c : classes) {

            if (c.accessVariantOfClass() == "" || c.accessVariantOfClass().isEmpty()) {
                retv.add(c);
            }
        }

        return retv.toArray(new CreatureClassTemplate[retv.size()]);
    }

    /**
     * Returns the complement of accessInstalledClasses: templates whose accessVariantOfClass is
     * not empty, in the same sorted order.
     */
    public List<CreatureClassTemplate> getInstalledVariantClasses() {
        ArrayList<CreatureClassTemplate> classes = new ArrayList<>(_mapClasses.values());
        Collections.sort(classes);

        ArrayList<CreatureClassTemplate> retv = new ArrayList<>();
        for (CreatureClassTemplate c : classes) {

            if (c.accessVariantOfClass() == "" || c.accessVariantOfClass().isEmpty()) {
            } else {
                retv.add(c);
            }
        }

        return retv;
    }

    private SpellBinder _binderSpells;

    private Map<String, CreatureClassTemplate> _mapClasses;

    /**
     * First drops any entry stored under the template's name. A template without raw source is
     * then stored as it is. A template with raw source is re-parsed, and every class that source
     * defines is merged, which can be more than one. If re-parsing throws, the given template is
     * stored instead.
     */
    public void addCreatureClassTemplate(CreatureClassTemplate template) {
        if (_mapClasses.containsKey(template.accessName())) {
            while (_mapClasses.containsKey(template.accessName())) {
                _mapClasses.remove(template.accessName());
            }
        }

        try {
            if (template.getRawSource() == null || template.getRawSource().isEmpty()) {
                _mapClasses.put(template.accessName(), template);
            } else {
                // A decode failure for one block is logged inside the static parseClass and not
                // thrown, so the fallback below does not run and that name stays absent from the
                // map.
                _mapClasses.putAll(load(template.getRawSource(), _binderSpells));
            }
        } catch (Exception e) {
            // fall-back
            _mapClasses.put(template.accessName(), template);
        }
    }

    public void removeCreatureClassTemplate(CreatureClassTemplate template) {
        _mapClasses.remove(template.accessName());
    }

    private static Map<String, CreatureClassTemplate> loadFromSource(String className, SpellBinder binderSpells)
            throws IOException {

        Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<>();

        CreatureClassTemplate template = null;

        try {

            if (Rules.getInstance().getAbstractApp().accessCreatureClassTemplateLibrary() != null) {
                template = Rules.getInstance().getAbstractApp().accessCreatureClassTemplateLibrary()
                        .getCreatureClassTemplate(className);
            }
        } catch (CreatureClassNotInstalledException ccnie) {
            return mapClasses;
        }

        if (template == null) {
            return mapClasses;
        } else {

            Properties props = template.getRawProperties();

            if (props != null) {
                lg.debug("Parsing final Class");
                parseClass(props, mapClasses, binderSpells);
            }
            return mapClasses;
        }

    }

    /**
     * Parses the whole source, merges every class it yields into this binder, and returns the
     * entry whose key equals template.getName(), or null if there is none. An IOException is
     * printed and leaves the map empty, so null is returned.
     */
    public CreatureClassTemplate parseClass(CreatureClassTemplate template, String source) {
        if (template == null) {
            return null;
        }
        SpellBinder binderSpells = accessBinderSpells();

        if (_binderSpells != null && !_binderSpells.accessSpells().isEmpty()) {
            lg.info("assign binder spells to default; found spells:  " + _binderSpells.accessSpells().size());
            binderSpells = _binderSpells;
        }
        Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<>();

        try {
            lg.info("loading from source...");
            mapClasses.putAll(load(source, binderSpells));
            lg.info("loaded!");
        } catch (IOException e) {
            e.printStackTrace();
        }

        _mapClasses.putAll(mapClasses);
        return mapClasses.get(template.getName());
    }

    /**
     * Example: the lines "CreatureClass=Fighter", "HD=10", "CreatureClass=Wizard", "HD=4" give two
     * blocks. Fighter is decoded when the Wizard line is read, and Wizard is decoded after the
     * loop, so classCount ends at 2.
     */
    private static Map<String, CreatureClassTemplate> load(String str, SpellBinder binderSpells)
            throws IOException {
        Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<>();
        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new StringReader(str));

            int classCount = 0;

            String line;

            Properties props = null;

            // Read lines, stripping white and ignoring comments
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                // StringTokenizer treats runs of '=' as one delimiter and drops empty tokens.
                // "a=b=c" therefore gives key "a" and value "b", and "=x" gives the single token
                // "x", which is then logged as a key without a value.
                StringTokenizer sToke = new StringTokenizer(line, "=");

                // Blank lines, lines starting with '#' and lines without '=' are skipped without
                // logging.
                if ((line.length() > 0) && (line.charAt(0) != '#') && (line.indexOf('=') != -1)) {

                    String key = sToke.nextToken();

                    if (sToke.hasMoreTokens()) {

                        if (key.equals("CreatureClass")) {
                            // If not first iteration, signal parsing of last class
                            if (null != props) {
                                lg.info("Parsing class");
                                classCount++;
                                // parseClass adds to the same map and returns it, so the
                                // reassignment keeps the earlier classes.
                                mapClasses = parseClass(props, mapClasses, binderSpells);
                            }
                            // - Start creating a new class here
                            String name = sToke.nextToken();
                            lg.info("Discovered class: " + name);

                            props = new Properties();
                            // parseClass reads the name back from this "CreatureClass" property,
                            // so every block must start with this put.
                            props.put(key, name);
                        } else { // All non-class keys
                            if (props != null) {
                                String value = sToke.nextToken();
                                // A key repeated within one block keeps only its last value.
                                props.setProperty(key, value);
                            } else {
                                // Any property before the first CreatureClass line belongs to no
                                // block and is dropped.
                                lg.warn("Ignoring key found before name key: " + key);
                            }
                        }
                    } else {
                        // The structure: key=value
                        // was not honored. Note it as such.
                        lg.info("Ignoring key " + key + " without value");
                    }
                } // Skipping comment char
            } // End while: reading lines

            // Final parsing of last class
            if (props != null) {
                lg.info("Parsing final Class");
                classCount++;
                mapClasses = parseClass(props, mapClasses, binderSpells);
            }

            lg.info("Installed " + Integer.toString(classCount) + " Classes.");
        } finally {
            // Closing in finally releases the reader even when parsing throws; a failure to close
            // is only logged, so it does not replace the result or the original exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    lg.warn("Failed to close reader", e);
                }
            }
        }
        return mapClasses;
    }

    /**
     * Works the same way as the string version but reads lines from the reader the provider
     * returns. A CharacterCodingException raised while reading propagates, so the caller can retry
     * with another decoding.
     */
    private static Map<String, CreatureClassTemplate> load(File file, FileCommon.BufferedReaderProvider readerProvider,
                                                           SpellBinder binderSpells)
            throws IOException {
        Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<>();
        BufferedReader reader = null;
        try {

            reader = readerProvider.provide(file);

            int classCount = 0;

            String line;

            Properties props = null;

            // Read lines, stripping white and ignoring comments
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                StringTokenizer sToke = new StringTokenizer(line, "=");

                if ((line.length() > 0) && (line.charAt(0) != '#') && (line.indexOf('=') != -1)) {
                    String key = sToke.nextToken();

                    if (sToke.hasMoreTokens()) {
                        if (key.equals("CreatureClass")) {
                            // If not first iteration, signal parsing of last class
                            if (null != props) {
                                lg.debug("Parsing class");
                                classCount++;
                                mapClasses = parseClass(props, mapClasses, binderSpells);
                            }

                            // - Start creating a new class here
                            String name = sToke.nextToken();
                            lg.info("Discovered class: " + name);

                            props = new Properties();
                            props.put(key, name);
                        } else // All non-class keys
                        {
                            if (props != null) {
                                String value = sToke.nextToken();
                                props.setProperty(key, value);
                            } else {
                                lg.warn("Ignoring key found before name key: " + key);
                            }
                        }
                    } else {
                        // The structure: key=value
                        // was not honored. Note it as such.
                        lg.info("Ignoring key " + key + " without value");
                    }
                } // Skipping comment char
            } // End while: reading lines

            // Final parsing of last class
            if (props != null) {
                lg.debug("Parsing final Class");
                classCount++;
                mapClasses = parseClass(props, mapClasses, binderSpells);
            }

            lg.info("Installed " + Integer.toString(classCount) + " Classes.");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    lg.warn("Failed to close reader", e);
                }
            }
        }
        return mapClasses;
    }


    /**
     * A missing file only logs a warning. The file is decoded as UTF-8 first and read again with
     * standard decoding on a CharacterCodingException. Classes are merged only after a whole read
     * succeeds, so a read that fails part way adds nothing, and a class with an existing name
     * replaces the old one.
     */
    public void load(File file) {

        if (file.exists()) {
            try {
                _mapClasses.putAll(load(file, FileCommon.BuffereReaderProvider_UTF_8(), _binderSpells));
            } catch (CharacterCodingException cce) {
                lg.info("Unable to decode Classes with UTF-8, falling back to standard decoding");
                try {
                    _mapClasses.putAll(load(file, FileCommon.BuffereReaderProvider_Standard(), _binderSpells));
                } catch (Exception e) {
                    lg.warn("Failed reading Classes", e);
                }
            } catch (Exception e) {
                lg.warn("Failed reading Classes (UTF-8)", e);
            }
        } else {
            lg.warn("Creature class file not found: " + file.getAbsolutePath());
        }
    }

    /**
     * A block without a CreatureClass property leaves the map unchanged. A decode exception is
     * logged and that block is skipped, so one bad block never stops the others. The same map
     * instance is returned.
     */
    private static Map<String, CreatureClassTemplate> parseClass(Properties props,
                                                                 Map<String, CreatureClassTemplate> mapClasses, SpellBinder binderSpells) {
        String name = props.getProperty("CreatureClass");

        if (null == name) {
            lg.error("Class template properties missing name key: CreatureClass");
            return mapClasses;
        }

        try {
            CreatureClassTemplate template = CreatureClassTemplate.decode(binderSpells, name, props);
            mapClasses.put(name, template);
        } catch (Exception e) {
            lg.warn("Failed to decode class template: " + name, e);
        }

        return mapClasses;
    }

    /**
     * A shared static logger, used both by the static parsing helpers and by the instance methods.
     */
    private static final Logger lg = Logger.getLogger(CreatureClassBinder.class);
}
