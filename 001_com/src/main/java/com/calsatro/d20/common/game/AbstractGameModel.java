/*
 * Base game model that builds creature queries and listener notification on the actives, passives
 * and all-creatures lists that subclasses supply. Lookups scan those lists: by team, by UIN
 * (actives first, skipping entries that are not creatures, then passives) and for creatures in
 * limbo. Next and previous navigation sort all creatures by UIN and wrap around at the ends. Two
 * listener lists are kept: model listeners get population, actives and init-mode changes, and
 * round listeners get round advances.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.init.GenericInitModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractGameModel implements GenericInitModel {

    /**
     * Created lazily by the first addGameModelListener; until then the three model notifications
     * do nothing.
     */
    private transient ArrayList _listeners;
    /**
     * Created in the constructor, so round notification needs no null check.
     */
    private final transient ArrayList _listenersRound;

    /**
     * Only notifyPopulationChanged reads this flag; the actives and init-mode notifications ignore
     * it.
     */
    private transient boolean _suppressPopulationChanged;


    protected AbstractGameModel() {
        _suppressPopulationChanged = false;
        _listenersRound = new ArrayList();
    }

    @Override
    public ArrayList<AbstractCreatureInPlay> getAllCreatures(byte team) {
        // Compares the byte team in each creature's template and returns an empty list when none
        // matches.
        ArrayList<AbstractCreatureInPlay> matches = new ArrayList<>();
        for (AbstractCreatureInPlay creature : getAllCreatures())
            if (creature.getTemplate().getTeam() == team)
                matches.add(creature);

        return matches;
    }

    @Override
    public abstract List<AppliedFeatureBehavior> accessAppliedFeatureEffects();

    @Override
    public Set<Byte> getAllTeams() {
        // The LinkedHashSet keeps each team once, in the order first met; for example, creatures
        // on teams 2, 1, 2 give [2, 1].
        LinkedHashSet<Byte> teams = new LinkedHashSet<>();
        for (AbstractCreatureInPlay creature : getAllCreatures())
            teams.add(Byte.valueOf(creature.getTemplate().getTeam()));
        return teams;
    }

    @Override
    public AbstractCreatureInPlay accessCreatureByUIN(long uin) {
        // Actives can also hold entries that are not creatures, so those are skipped; the first
        // UIN match wins, and null means no creature has that UIN.
        for (Iterator i = getActives().iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (!(item instanceof AbstractCreatureInPlay)) continue;
            AbstractCreatureInPlay pmob = (AbstractCreatureInPlay)item;
            if (pmob.getUIN() == uin) return pmob;
        }
        for (Iterator passiveIt = getPassives().iterator(); passiveIt.hasNext(); ) {
            AbstractCreatureInPlay pmob = (AbstractCreatureInPlay)passiveIt.next();
            if (pmob.getUIN() == uin) return pmob;
        }
        return null;
    }

    public ArrayList<AbstractCreatureInPlay> buildAllCreaturesInAscendingUINOrder() {
        ArrayList<AbstractCreatureInPlay> all = new ArrayList<>(getAllCreatures());
        // Sorts a fresh copy with CreatureByUINComparator, so the subclass's own lists keep their
        // order.
        Collections.sort(all, new CreatureByUINComparator());
        return all;
    }

    @Override
    public final GenericCreatureModel accessNextCreature(long fromUIN) {
        // With creatures sorted as UINs [3, 5, 9], starting from 5 gives 9, starting from 9 wraps
        // to 3, and starting from 4 throws; an empty list also throws.
        ArrayList all = buildAllCreaturesInAscendingUINOrder();
        boolean wrap = false;

        block3: {
            // A single creature is returned as its own next without checking fromUIN against it.
            if (all.size() != 1) {
                for (Iterator i = all.iterator(); i.hasNext(); ) {
                    GenericCreatureModel mob = (GenericCreatureModel)i.next();
                    if (fromUIN != mob.getUIN()) continue;
                    if (i.hasNext()) {
                        return (GenericCreatureModel)i.next();
                    }
                    wrap = true;
                    break block3;
                }
            } else {
                wrap = true;
            }
        }

        if (wrap) {
            return (GenericCreatureModel)all.get(0);
        }

        throw new IllegalArgumentException("Mob does not exist by UIN: " + fromUIN);
    }

    @Override
    public final GenericCreatureModel accessPrevCreature(long fromUIN) {
        // With UINs [3, 5, 9], starting from 5 gives 3 and starting from 3 wraps to 9; a single
        // creature is returned for any fromUIN.
        ArrayList all = buildAllCreaturesInAscendingUINOrder();
        boolean wrap = false;

        int count = all.size();

        if (count != 1) {
            // Scans from the end; an empty list skips the loop, leaves wrap false and reaches the
            // exception.
            for (int i = count - 1; i >= 0; i--) {
                GenericCreatureModel mob = (GenericCreatureModel)all.get(i);
                if (fromUIN != mob.getUIN()) continue;
                if (i > 0) {
                    return (GenericCreatureModel)all.get(i - 1);
                }
                wrap = true;
                break;
            }

        } else {
            wrap = true;
        }

        if (wrap) {
            return (GenericCreatureModel)all.get(count - 1);
        }

        throw new IllegalArgumentException("Mob does not exist by UIN: " + fromUIN);
    }

    /**
     * Synchronized on this model; it returns a new list, so callers may change it freely.
     */
    public synchronized Collection getCreaturesInLimbo() {
        ArrayList inLimbo = new ArrayList();

        for (Iterator i = getAllCreatures().iterator(); i.hasNext(); ) {
            AbstractCreatureInPlay mob = (AbstractCreatureInPlay)i.next();

            if (mob.inLimbo()) inLimbo.add(mob);

        }

        return inLimbo;
    }

    public void addGameModelListener(GameModelListener listener) {
        if (_listeners == null) _listeners = new ArrayList();

        _listeners.add(listener);
    }

    public void addGameRoundListener(GameRoundListener lis) {
        _listenersRound.add(lis);
    }


    /**
     * While this is true, notifyPopulationChanged does nothing, and changes made in the meantime
     * are not replayed when it is set back to false.
     */
    public void suppressAlert_PopulationChanged(boolean toSuppress) {
        _suppressPopulationChanged = toSuppress;
    }

    public void notifyPopulationChanged() {
        if (!_suppressPopulationChanged &&
                _listeners != null) {
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                ((GameModelListener)i.next()).populationChanged(this);
            }
        }
    }

    public void notifyActivesChanged() {
        if (_listeners != null)
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                ((GameModelListener)i.next()).activesChanged(this);
            }
    }

    public void notifyInitModeChanged() {
        if (_listeners != null)
            for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
                ((GameModelListener)i.next()).initModeChanged(this);
            }
    }

    /**
     * Not affected by the suppression flag, and each round listener is called in the order it was
     * added.
     */
    public void notifyGameRoundChanged() {
        for (Iterator iter = _listenersRound.iterator(); iter.hasNext(); ) {
            ((GameRoundListener)iter.next()).gameRoundAdvanced();
        }
    }
}
