/*
 * Lets the user move spells between a "Spells Known" table and a "Spells Possible" table stacked
 * vertically. Activating a spell in one table moves it to the other and sends "Learn" or "Unlearn"
 * to the registered ActionListener, if there is one. The tables start as the intersection and the
 * complement of spellsKnown within the given universe.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class SpellsKnownEditor extends JComponent {
    private GenericSpellTable _tableKnown, _tablePossible;

    private ActionListener _listener;

    public SpellsKnownEditor(SpellUniverse universe, String[] spellsKnown) {
        // spawnIntersection adds missing known names to universe as templates; these spells share
        // objects with universe, while the possible table holds deep copies from spawnComplement.
        this._tableKnown = new GenericSpellTable(universe.spawnIntersection(spellsKnown));
        this._tableKnown.setSpellActivationListener(new UnlearnSpell());

        this._tablePossible = new GenericSpellTable(universe.spawnComplement(spellsKnown));
        this._tablePossible.setSpellActivationListener(new LearnSpell());

        JScrollPane sPaneKnown = D20LF.Spcl.sPane(this._tableKnown);
        JScrollPane sPanePossible = D20LF.Spcl.sPane(this._tablePossible);

        setLayout(new GridLayout(2, 1, 0, 2));
        add(D20LF.Spcl.areaTitled("Spells Known", sPaneKnown, Color.BLACK, D20LF.C.Init.activeBG()));
        add(D20LF.Spcl.areaTitled("Spells Possible", sPanePossible, Color.BLACK, D20LF.C.Init.activeBG()));

        PanelFactory.fixHeight(this, 400);

        this._listener = null;
    }

    public void setActionListener(ActionListener listener) {
        this._listener = listener;
    }

    /**
     * Moves an activated possible spell into the known table and reports "Learn".
     */
    private class LearnSpell implements SpellActivationListener {
        @Override
        public void recognizeSpellActivated(GenericSpell spell) {
            SpellsKnownEditor.this._tablePossible.removeSpell(spell);
            SpellsKnownEditor.this._tableKnown.addSpell(spell);

            SpellsKnownEditor.this.notifyListener("Learn");
        }
    }

    private class UnlearnSpell implements SpellActivationListener {
        @Override
        public void recognizeSpellActivated(GenericSpell spell) {
            SpellsKnownEditor.this._tableKnown.removeSpell(spell);
            SpellsKnownEditor.this._tablePossible.addSpell(spell);

            SpellsKnownEditor.this.notifyListener("Unlearn");
        }
    }

    /**
     * Only one listener is kept; setActionListener replaces it, and with none set the event is
     * dropped.
     */
    private void notifyListener(String command) {
        if (this._listener != null)
            this._listener.actionPerformed(new ActionEvent(this, 0, command));
    }

    public String[] accessSpellsKnown() {
        return this._tableKnown.accessSpellNames();
    }

    /**
     * Builds a new universe from the table's current spells each time, so later moves do not
     * change it.
     */
    public SpellUniverse accessKnownUniverse() {
        return new SpellUniverse(this._tableKnown.accessSpells());
    }

    public SpellUniverse accessPossibleUniverse() {
        return new SpellUniverse(this._tablePossible.accessSpells());
    }

}
