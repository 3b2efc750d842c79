/*
 * Shows two spell tables stacked vertically: the spells prepared on top and the other known spells
 * below. Activating a spell in either table moves it to the other through ReadySpell or
 * UnreadySpell. Each move recomputes the remaining count from the prepared level 1 to 9 spells,
 * retitles the prepared area when warnings are shown and sends "Ready" or "Unready" to the single
 * registered ActionListener. Each constructor builds the prepared table first, takes the known
 * table as the complement of those names in the known universe, then lays out both titled areas.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class Spells5EPreparedEditor extends JComponent {
    /**
     * Together the two tables hold the known spells split in two; each activation moves one spell
     * from one to the other.
     */
    private GenericSpellTable _tablePrepared, _tableKnown;

    /**
     * _remaining is _maxPrepared minus countSpellsPrepared, recomputed after every move; _cantrips
     * is used only in titles.
     */
    private int _maxPrepared, _remaining, _cantrips;

    private ActionListener _listener;

    /**
     * Titled area around the prepared table; retitlePrepared changes its border title and
     * notifyListener repaints it.
     */
    private Component _prepared;

    /**
     * When false, the prepared area gets a blank title and is never retitled.
     */
    private boolean _showWarning;

    /**
     * spawnIntersection inserts any missing prepared name into knownUniverse as a template, so the
     * caller's universe may grow.
     */
    public Spells5EPreparedEditor(SpellUniverse knownUniverse, String[] spellsPrepared, String[] additional, int maxPrepared, int cantrips, boolean showWarning) {
        this._showWarning = showWarning;
        // Additional spells are appended to the prepared table
        this._tablePrepared = new GenericSpellTable(knownUniverse.spawnIntersection(spellsPrepared));
        // Additional spells go through accessSpell, so a library behavior can stand in; these
        // names are not passed to spawnComplement below and so also stay in the known table.
        for (int i = 0; i < additional.length; i++) {
            try {
                GenericSpell addon = knownUniverse.accessSpell(additional[i]);
                this._tablePrepared.addSpell(addon);
            } catch (SpellNotFoundException e) {
                // Skip spells that cannot be found
            }
        }
        this._tablePrepared.setSpellActivationListener(new UnreadySpell());

        // Known spells are deep copies from spawnComplement, while prepared ones from
        // spawnIntersection share objects with knownUniverse.
        this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(spellsPrepared));
        this._tableKnown.setSpellActivationListener(new ReadySpell());

        this._maxPrepared = maxPrepared;
        this._cantrips = cantrips;

        // Need to count up the correct total of spells
        this._remaining = this._maxPrepared - countSpellsPrepared();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new GridLayout(2, 1, 0, 2));

        // For example, maxPrepared 5 with two prepared spells of level 1 or higher and cantrips 3
        // gives "Spells Prepared ( 3 of 5 remaining; No more than 3 cantrips )".
        if (showWarning) {
            this._prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + this._remaining + " of " + this._maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared,
                    Color.BLACK, D20LF.C.Init.activeBG());
        } else {
            this._prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        }
        add(this._prepared);

        add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);

        // A listener is attached only later through setActionListener, so no constructor ever
        // notifies one.
        this._listener = null;
    }

    /**
     * Same tables, counts and layout as the first constructor, without additional spells.
     */
    public Spells5EPreparedEditor(SpellUniverse knownUniverse, String[] spellsPrepared, int maxPrepared, int cantrips, boolean showWarning) {
        this._showWarning = showWarning;
        this._tablePrepared = new GenericSpellTable(knownUniverse.spawnIntersection(spellsPrepared));
        this._tablePrepared.setSpellActivationListener(new UnreadySpell());
        this._tablePrepared.repaint();

        this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(spellsPrepared));
        this._tableKnown.setSpellActivationListener(new ReadySpell());

        this._maxPrepared = maxPrepared;
        this._cantrips = cantrips;

        // Need to count up the correct total of spells
        this._remaining = this._maxPrepared - countSpellsPrepared();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new GridLayout(2, 1, 0, 2));

        if (showWarning) {
            this._prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + this._remaining + " of " + this._maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared,
                    Color.BLACK, D20LF.C.Init.activeBG());
        } else {
            this._prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        }
        add(this._prepared);

        add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);

        this._listener = null;
    }

    /**
     * Uses preparedUniverse as the prepared table directly and takes its names out of
     * knownUniverse for the known table; knownUniverse itself is not modified here.
     */
    public Spells5EPreparedEditor(SpellUniverse knownUniverse, SpellUniverse preparedUniverse, int maxPrepared, int cantrips, boolean showWarning) {
        this._showWarning = showWarning;
        // Prepared spells come from their own universe; known spells are the rest
        this._tablePrepared = new GenericSpellTable(preparedUniverse);
        this._tablePrepared.setSpellActivationListener(new UnreadySpell());

        // accessFlattenedSpellNames keeps the original case; spawnComplement lowercases the names
        // before removing them.
        this._tableKnown = new GenericSpellTable(knownUniverse.spawnComplement(preparedUniverse.accessFlattenedSpellNames()));
        this._tableKnown.setSpellActivationListener(new ReadySpell());

        this._maxPrepared = maxPrepared;
        this._cantrips = cantrips;

        this._remaining = this._maxPrepared - countSpellsPrepared();

        JScrollPane sPanePrepared = D20LF.Spcl.sPane(this._tablePrepared);
        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);

        removeAll();
        setLayout(new GridLayout(2, 1, 0, 2));

        if (!showWarning) {
            this._prepared = D20LF.Spcl.areaTitled(" ", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
        } else {
            // With cantrips 0 the title leaves out the cantrip limit, unlike the other two
            // constructors.
            if (cantrips == 0) {
                this._prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + this._remaining + " of " + this._maxPrepared + " remaining )", sPanePrepared, Color.BLACK, D20LF.C.Init.activeBG());
            } else {
                this._prepared = D20LF.Spcl.areaTitled("Spells Prepared ( " + this._remaining + " of " + this._maxPrepared + " remaining; No more than " + _cantrips + " cantrips )", sPanePrepared,
                        Color.BLACK, D20LF.C.Init.activeBG());
            }
        }

        add(this._prepared);

        add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);

        // _listener is still null at this point, so this call only repaints the prepared area.
        notifyListener("Ready");

        this._listener = null;
    }

    public void setActionListener(ActionListener listener) {
        this._listener = listener;
    }

    public void refresh() {
        // Refreshing the tables to the correct formatting and ordering of spells
        this._tableKnown.assignSpells(new SpellUniverse(this._tableKnown.accessSpells()));
        this._tablePrepared.assignSpells(new SpellUniverse(this._tablePrepared.accessSpells()));
        validate();
        repaint();
    }

    private class ReadySpell implements SpellActivationListener {
        @Override
        public void recognizeSpellActivated(GenericSpell spell) {

            Spells5EPreparedEditor.this._tableKnown.removeSpell(spell);
            Spells5EPreparedEditor.this._tablePrepared.addSpell(spell);

            // Recounted from the table, so preparing a level 0 spell leaves this unchanged: with
            // max 4 and three level 1 spells prepared, adding a cantrip keeps it at 1.
            Spells5EPreparedEditor.this._remaining = Spells5EPreparedEditor.this._maxPrepared - countSpellsPrepared();

            // Cantrips are not counted here
            Spells5EPreparedEditor.this.retitlePrepared("Spells Prepared ( " + Spells5EPreparedEditor.this._remaining + " of " + Spells5EPreparedEditor.this._maxPrepared + " remaining)");

            Spells5EPreparedEditor.this.notifyListener("Ready");
        }
    }

    private class UnreadySpell implements SpellActivationListener {
        @Override
        public void recognizeSpellActivated(GenericSpell spell) {

            Spells5EPreparedEditor.this._tablePrepared.removeSpell(spell);
            Spells5EPreparedEditor.this._tableKnown.addSpell(spell);

            Spells5EPreparedEditor.this._remaining = Spells5EPreparedEditor.this._maxPrepared - countSpellsPrepared();
            Spells5EPreparedEditor.this.retitlePrepared("Spells Prepared ( " + Spells5EPreparedEditor.this._remaining + " of " + Spells5EPreparedEditor.this._maxPrepared + " remaining)");

            Spells5EPreparedEditor.this.notifyListener("Unready");
        }
    }

    /**
     * Shows the new title on the prepared area's border.
     */
    private void retitlePrepared(String title) {
        // The casts require _prepared to be a JComponent whose border is a TitledBorder.
        if (!this._showWarning)
            return;
        ((TitledBorder) ((JComponent) this._prepared).getBorder()).setTitle(title);
    }

    /**
     * Sends the command as an ActionEvent with id 0 and this editor as its source, then repaints
     * the prepared area so a new border title shows even with no listener.
     */
    private void notifyListener(String command) {
        if (this._listener != null)
            this._listener.actionPerformed(new ActionEvent(this, 0, command));

        this._prepared.repaint();
    }

    /**
     * Returns names from the prepared table, not the known one.
     */
    public String[] accessSpellsKnown() {
        return this._tablePrepared.accessSpellNames();
    }

    /**
     * Builds a new universe from the prepared table's current spells, so later moves do not change
     * it.
     */
    public SpellUniverse accessPreparedUniverse() {
        return new SpellUniverse(this._tablePrepared.accessSpells());
    }

    public String[] accessSpellsChosen() {
        ArrayList spells = new ArrayList();
        // Names come back without duplicates, in original case and sorted.
        return accessPreparedUniverse().accessFlattenedSpellNames();
    }

    public int countSpellsPrepared() {
        // Counts only prepared spells of level 1 through 9. Each call builds two new universes
        // whose storage flags start set, so each call can schedule a library sync.
        return accessPreparedUniverse().spawnForLevels(1, 9).accessFlattenedSpells().length;
    }

    public int countCantripsKnown() {
        // Not an easy matter to count this correctly
        return 0;
    }

}
