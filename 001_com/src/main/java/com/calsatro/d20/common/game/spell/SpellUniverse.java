/*
 * Holds a set of spells keyed by lower-cased name and builds new sets from it: intersections and
 * complements by name list, level ranges, and lists of names grouped by level. Lookups by name go
 * through accessSpell, where an enabled entry in the application's feature behavior library with
 * the same name overrides the local map. accessFlattenedSpells returns the spells without
 * duplicates and sorted. The first time it runs with a DM application and a loaded library, it
 * also queues any spells missing from that library to be stored there as imported behaviors.
 * addSpell, hasSpell and spawnIntersection all write SpellTemplate entries for unknown names into
 * the shared map.
 */
package com.calsatro.d20.common.game.spell;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.logging.LoggingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SpellUniverse implements Serializable {
    private static final long serialVersionUID = 6739350070525091722L;

    /**
     * Raw map from lower-cased name to GenericSpell; every insert in this class lowercases the
     * key, so every lookup must lowercase too.
     */
    private HashMap _spells;

    /**
     * One-shot flag for addToStorage: it is cleared once the library sync has been scheduled, so
     * each universe instance schedules it at most once.
     */
    private boolean _addToStorage = true;

    /**
     * Keys each spell by its lower-cased name. Iteration stops at the first null element, so any
     * entries after it are dropped.
     */
    public SpellUniverse(List spells) {
        // Delegates to the private constructor so _spells starts empty; a later spell whose
        // lower-cased name matches an earlier one replaces it.
        this(new HashMap());
        Iterator i = spells.iterator();

        while (i.hasNext()) {
            GenericSpell spell = (GenericSpell) i.next();

            if (spell == null)
                break;

            _spells.put(spell.accessName().toLowerCase(), spell);
        }
    }

    public SpellUniverse(GenericSpell[] spells) {
        this(new HashMap());
        // Unlike the List constructor there is no null check here, so every element must be
        // non-null; for duplicate lower-cased names the last element wins.
        for (int i = 0; i < spells.length; i++)
            _spells.put(spells[i].accessName().toLowerCase(), spells[i]);
    }

    /**
     * Uses the given map directly without copying it; callers pass a map they no longer touch,
     * such as the deep clone in spawnComplement.
     */
    private SpellUniverse(HashMap spells) {
        _spells = spells;
    }

    public GenericSpell[] accessFlattenedSpells() {
        // The HashSet drops duplicate values by GenericSpell equality; Collections.sort then
        // applies GenericSpell's natural ordering.
        Set<GenericSpell> spellSet = new HashSet<>();
        spellSet.addAll(_spells.values());

        ArrayList<GenericSpell> spells = new ArrayList<>();
        spells.clear();
        spells.addAll(spellSet);

        Collections.sort(spells);

        // An empty universe returns here and so never triggers the library sync.
        if (spells.isEmpty())
            return new GenericSpell[0];

        addToStorage(spells); // See if they exist in library, and if not, we will add them.

        return spells.toArray(new GenericSpell[0]);
    }

    /**
     * Names keep their original case and are sorted as plain strings, so case affects the order;
     * unlike accessFlattenedSpells, this never touches the library.
     */
    public String[] accessFlattenedSpellNames() {
        Set<GenericSpell> spellSet = new HashSet<>();
        spellSet.addAll(_spells.values());

        ArrayList<String> spells = new ArrayList<>();
        spells.clear();
        for (GenericSpell spell : spellSet) {
            spells.add(spell.accessName());
        }

        Collections.sort(spells);

        return spells.toArray(new String[0]);
    }

    /**
     * The local map is checked first and the library second; the library match ignores case, so
     * callers may pass any case.
     */
    public GenericSpell accessSpell(String spellName) throws SpellNotFoundException {
        GenericSpell spell = (GenericSpell) _spells.get(spellName.toLowerCase());

        // An enabled behavior with a matching name takes precedence over the local entry
        for (FeatureBehavior b : Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList()) {
            if (!b.isEnabled())
                continue;

            // The loop stops at the first enabled behavior whose feature name matches, even when
            // the cast below fails and the local entry is kept.
            if (spellName.equalsIgnoreCase(b.getFeature().getFeatureName())) {
                try {
                    spell = ((GenericSpell) b.getFeature());
                } catch (Exception e) {
                    // Not a spell; keep the local entry
                }
                break;
            }
        }

        // Thrown only when neither the map nor a matching behavior supplied a spell; the message
        // carries the lower-cased name.
        if (spell == null)
            throw new SpellNotFoundException(spellName.toLowerCase());

        return spell;
    }

    /**
     * Replaces any existing entry under that name with a fresh SpellTemplate; it returns false
     * only when the template constructor throws, in which case nothing is put.
     */
    public boolean addSpell(String spellName) {
        try {
            _spells.put(spellName.toLowerCase(), new SpellTemplate(spellName.toLowerCase()));
            return true;
        } catch (SpellMalformedException e) {
        }

        return false;
    }

    /**
     * An unknown name is inserted as a template through addSpell, so true means the spell was
     * either found or just created.
     */
    public boolean hasSpell(String spellName) {
        if (_spells.get(spellName.toLowerCase()) != null)
            return true;

        // Not found... Try adding it
        return addSpell(spellName);
    }

    /**
     * Missing names are logged, inserted into this universe's map as templates and taken into the
     * intersection.
     */
    public SpellUniverse spawnIntersection(String[] spellNames) {
        ArrayList spells = new ArrayList(spellNames.length);

        GenericSpell spell;

        for (int i = 0; i < spellNames.length; i++) {
            // Duplicate names in spellNames add the same spell to the list twice, but the List
            // constructor collapses them to one key.
            spell = (GenericSpell) _spells.get(spellNames[i].toLowerCase());

            if (spell != null) {
                spells.add(spell);
            } else {
                LoggingManager.warn(SpellUniverse.class, "Spell " + spellNames[i] + " not found in universe; attempting to add it");
                try {
                    SpellTemplate newSpell = new SpellTemplate(spellNames[i].toLowerCase());
                    _spells.put(spellNames[i].toLowerCase(), newSpell);
                    spells.add(newSpell);
                    LoggingManager.info(SpellUniverse.class, "Spell " + spellNames[i] + " add to spell universe.");
                } catch (SpellMalformedException e) {
                    LoggingManager.warn(SpellUniverse.class, "Spell " + spellNames[i] + " could not be added to spell universe");
                }
            }
        }

        // The result has its own map but shares the GenericSpell objects with this universe,
        // unlike spawnComplement.
        return new SpellUniverse(spells);
    }

    public SpellUniverse spawnComplement(String[] spellNames) {
        // Deep-copies the map through serialization, so the result holds separate spell objects
        // and removing keys leaves this universe unchanged; names that are not present are simply
        // ignored by remove.
        HashMap spells = (HashMap) ObjectLibrary.deepCloneUsingSerialization(_spells);

        for (int i = 0; i < spellNames.length; i++)
            spells.remove(spellNames[i].toLowerCase());

        return new SpellUniverse(spells);
    }

    /**
     * Resolves each name through accessSpell, so library behaviors can override; names that fail
     * are logged and skipped, so the array can be shorter than spellNames but keeps its order.
     */
    public GenericSpell[] spawn(String[] spellNames) {

        ArrayList spells = new ArrayList(spellNames.length);

        for (int i = 0; i < spellNames.length; i++) {

            try {

                spells.add(accessSpell(spellNames[i].toLowerCase()));
            } catch (SpellNotFoundException snfe) {

                LoggingManager.warn(SpellUniverse.class, "[spawn failed] " + snfe.getMessage());
            }
        }

        return (GenericSpell[]) spells.toArray(new GenericSpell[0]);
    }

    public GenericSpell[] spawn(String[] spellNames, byte spellsPerLevel) {
        return spawn(spellNames, spellsPerLevel, 0);
    }

    /**
     * Like spawn(String[]), but an unknown name is built as a new GenericSpell whose level depends
     * on the name's index in spellNames; a name is dropped only if that construction fails.
     */
    public GenericSpell[] spawn(String[] spellNames, byte spellsPerLevel, int startLevel) {

        ArrayList spells = new ArrayList(spellNames.length);

        for (int i = 0; i < spellNames.length; i++) {

            GenericSpell spell = null;

            try {

                // Not lowercased here; accessSpell lowercases for the map and ignores case for the
                // library anyway.
                spell = accessSpell(spellNames[i]);
            } catch (SpellNotFoundException snfe) {

                // Unknown spell: build one whose level follows its position in the list
                try {

                    // Level is startLevel + ceil((i+1)/spellsPerLevel). With startLevel 0 and
                    // spellsPerLevel 3, positions 0-2 get level 1 and positions 3-5 get level 2.
                    spell = new GenericSpell(spellNames[i].toLowerCase(), (byte) (startLevel + Math.ceil((float) (i + 1) / (float) spellsPerLevel)));
                } catch (Exception e) {

                    // Logs the lookup failure rather than the construction exception; the spell is
                    // then skipped because it is still null.
                    LoggingManager.warn(SpellUniverse.class, "[spawn failed] " + snfe.getMessage());
                }
            }

            if (spell != null)
                spells.add(spell);
        }

        return (GenericSpell[]) spells.toArray(new GenericSpell[spells.size()]);
    }

    /**
     * Both bounds are inclusive: start 1 and stop 9 keep levels 1 through 9 and drop level 0. It
     * goes through accessFlattenedSpells, so it can trigger the one-time library sync.
     */
    public SpellUniverse spawnForLevels(int start, int stop) {
        HashMap u = new HashMap();
        GenericSpell[] spells = accessFlattenedSpells();

        GenericSpell spell;
        int level;

        for (int i = 0; i < spells.length; i++) {

            spell = spells[i];
            level = spell.accessLevel();

            if ((level >= start) && (level <= stop))
                u.put(spell.accessName().toLowerCase(), spell);
        }

        return new SpellUniverse(u);
    }

    /**
     * The result maps a Byte level to an ArrayList of names; because the flattened array is
     * sorted, each list keeps that sorted order.
     */
    public Map spawnLevelList() {
        Map mapLevels = new HashMap();
        GenericSpell[] spells = accessFlattenedSpells();

        Byte key;
        ArrayList level;

        for (int i = 0; i < spells.length; i++) {

            key = new Byte(spells[i].accessLevel());
            level = (ArrayList) mapLevels.get(key);

            if (level == null) {
                level = new ArrayList();
                mapLevels.put(key, level);
            }

            level.add(spells[i].accessName());
        }

        return mapLevels;
    }

    /**
     * Compares the given spells with the library's "Spell" behaviors and stores a default
     * behavior, marked as imported and enabled, for each one not already there.
     */
    public void addToStorage(List<GenericSpell> spells) {
        boolean DEBUG = false;

        if (_addToStorage && spells != null) {

            // Nothing to compare against until the library exists
            if (Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary() == null) {

                return;
            }

            // Only a DM application gets the sync; both early returns come before the flag is
            // cleared, so a later call tries again.
            if (!(Rules.getInstance().getAbstractApp() instanceof DM))
                return;

            // The comparison and inserts are deferred through JFXThread.runSafeLater; the lambda
            // fetches the library again rather than reusing what the checks above saw.
            JFXThread.runSafeLater(() -> {
                List<FeatureBehavior> library = Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList("Spell");
                List<GenericSpell> librarySpells = new ArrayList<>();
                library.forEach(b -> {

                    // Collects the library's spells without duplicates; this contains and the one
                    // below rely on GenericSpell equality.
                    if (!librarySpells.contains(b.getFeature())) {

                        librarySpells.add((GenericSpell) b.getFeature());
                    }
                });

                List<FeatureBehavior> queue = new ArrayList<>();
                for (GenericSpell spell : spells) {

                    // Not found?
                    if (spell.accessName() != null && !librarySpells.contains(spell)) {

                        try {

                            // A fresh default "Spell" behavior is built for each missing spell;
                            // any exception while building or filling it is printed and that spell
                            // is skipped.
                            FeatureBehavior newSpell = ((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
                            newSpell.setFeature(spell);
                            newSpell.setName(spell.accessName());

                            // TODO: Set properties from the imported spell that still remain
                            newSpell.setSource("Imported");
                            newSpell.getFeatureUsage().setActionWord("casts");
                            newSpell.setGroup("Imported");
                            newSpell.setEncrypted(false);
                            newSpell.setEnabled(true);

                            // Each new behavior enters the queue once, by FeatureBehavior
                            // equality.
                            if (!queue.contains(newSpell))
                                queue.add(newSpell);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else if (DEBUG) {
                        System.out.println("found: " + spell.accessName() + ". continuing...");
                    }
                }

                for (FeatureBehavior item : queue) {
                    // containsSame is checked again at insert time so behaviors already in storage
                    // are not added twice; a UserVisibleException from storing is printed and the
                    // loop goes on.
                    if (!((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().containsSame(item)) {
                        try {
                            ((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().addToStorage(item);
                        } catch (UserVisibleException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            // Cleared right after scheduling, before the deferred work has run.
            _addToStorage = false;
        }
    }

    /**
     * Sleeps the calling thread for the given milliseconds; this int overload is separate from
     * Object.wait and holds any monitor while sleeping.
     */
    public void wait(int time) {
        try {
            TimeUnit.MILLISECONDS.sleep(time);
        } catch (InterruptedException e) {
            // Restores the interrupt status that sleep cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }
}
