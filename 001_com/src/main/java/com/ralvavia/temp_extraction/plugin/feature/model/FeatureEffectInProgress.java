/*
 * FeatureEffectInProgress tracks one FeatureEffect while it runs for a FeatureBehaviorInProgress.
 * It records which creatures the effect was first aimed at, which were later reached by a trigger,
 * and two per-round flags. Both target groups are held only as creature UIN ids in two sets, and
 * the accessTargets overloads that take an AbstractApp turn those ids back into creatures. Each
 * assign method replaces its set outright and stores null for null or empty input, while the add
 * methods create a set when needed. Callers choose between the two sets with a boolean, where true
 * means the initial targets.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeatureEffectInProgress implements Serializable{
    private static final long serialVersionUID = -6738559306033759667L;

    /**
     * Holds the UIN ids of the initial targets. It is null rather than empty when nothing is
     * assigned, and both hasTargets and accessTargets treat null as having no targets.
     */
    private Set<Long> targetList;
    /**
     * hasTriggeredTargets checks for null and empty, so a set emptied by removeTriggeredTarget
     * counts as having no triggered targets.
     */
    private Set<Long> triggeredTargetList;
    private FeatureBehaviorInProgress featureBehaviorInProgress;
    private FeatureEffect effect;
    /**
     * ignoreOnCurrentRound is compared in equals but not hashed. executedOnThisRound is used in
     * neither.
     */
    private boolean ignoreOnCurrentRound, executedOnThisRound;

    public FeatureEffectInProgress(final FeatureBehaviorInProgress parent,
                                   final FeatureEffect effect) {
        this.effect = effect;
        this.featureBehaviorInProgress = parent;
    }

    /**
     * Leaves effect and featureBehaviorInProgress null. equals and hashCode dereference both, so
     * an instance made this way needs both set before it is compared or hashed.
     */
    @Deprecated
    public FeatureEffectInProgress(){

    }

    public Set<Long> getTargetList() {
        return targetList;
    }

    public void setTargetList(final Set<Long> targetList) {
        this.targetList = targetList;
    }

    public Set<Long> getTriggeredTargetList() {
        return triggeredTargetList;
    }

    public void setTriggeredTargetList(final Set<Long> triggeredTargetList) {
        this.triggeredTargetList = triggeredTargetList;
    }

    public boolean isExecutedOnThisRound() {
        return executedOnThisRound;
    }

    public void setExecutedOnThisRound(final boolean executedOnThisRound) {
        this.executedOnThisRound = executedOnThisRound;
    }

    /**
     * Triggered targets and executedOnThisRound are not compared, so two entries that differ only
     * in those are equal.
     */
    @Override
    public boolean equals(final Object o) {

        if (this == o){
            return true;
        }
        if (!(o instanceof FeatureEffectInProgress)){
            return false;
        }

        final FeatureEffectInProgress that = (FeatureEffectInProgress) o;

        if (ignoreOnCurrentRound != that.ignoreOnCurrentRound){
            return false;
        }
        if (targetList != null ? !targetList.equals(that.targetList) : that.targetList != null){
            return false;
        }
        if (!featureBehaviorInProgress.equals(that.featureBehaviorInProgress)){
            return false;
        }
        return effect.equals(that.effect);
    }

    @Override
    public int hashCode() {
        int result = targetList != null ? targetList.hashCode() : 0;
        result = 31 * result + featureBehaviorInProgress.hashCode();
        result = 31 * result + effect.hashCode();
        return result;
    }

    public boolean isIgnoreOnCurrentRound() {
        return ignoreOnCurrentRound;
    }

    public void setIgnoreOnCurrentRound(final boolean ignoreOnCurrentRound) {
        this.ignoreOnCurrentRound = ignoreOnCurrentRound;
    }

    public FeatureBehaviorInProgress getFeatureBehaviorInProgress() {
        return featureBehaviorInProgress;
    }

    public void setFeatureBehaviorInProgress(final FeatureBehaviorInProgress featureBehaviorInProgress) {
        this.featureBehaviorInProgress = featureBehaviorInProgress;
    }

    public FeatureEffect getEffect() {
        return effect;
    }

    public void setEffect(final FeatureEffect effect) {
        this.effect = effect;
    }


    public boolean hasTargets(){
	    return null != targetList && !targetList.isEmpty();
	}


    /**
     * For example, creatures with UINs 7, 7 and 9 give the set {7, 9}, because duplicates
     * collapse. An empty collection stores null, not an empty set.
     */
    public void assignTargets(final Collection<AbstractCreatureInPlay> targets) {
        if(null == targets || targets.isEmpty()){
            this.targetList = null;
        }else{
            this.targetList = new HashSet<>();

            for(AbstractCreatureInPlay creatureInPlay : targets){
                this.targetList.add(creatureInPlay.getUIN());
            }
        }
    }

    /**
     * Copies the ids into a new set, so later changes to the argument do not reach this entry.
     */
    public void assignTargetsUINS(final Collection<Long> targets) {
        if(null == targets || targets.isEmpty()){
            this.targetList = null;
        }else{
            this.targetList = new HashSet<>(targets);
        }
    }

    public void assignTargets(final AbstractCreatureInPlay[] targets) {

	    if(null == targets || targets.length == 0){
            this.targetList = null;
        }else{
            this.targetList = new HashSet<>();

            for(AbstractCreatureInPlay creatureInPlay : targets){
                this.targetList.add(creatureInPlay.getUIN());
            }
        }
    }

    /**
     * An existing empty set is replaced by a new one rather than reused. A set passed in through
     * setTargetList therefore stops receiving additions once it is empty.
     */
    public void addTarget(final AbstractCreatureInPlay creatureInPlay){
        if(targetList == null || targetList.isEmpty()){
            targetList = new HashSet<>();
        }
        targetList.add(creatureInPlay.getUIN());
    }

    public void addTarget(final Long creatureInPlay){
        if(targetList == null || targetList.isEmpty()){
            targetList = new HashSet<>();
        }
        targetList.add(creatureInPlay);
    }

    /**
     * Unlike removeTriggeredTarget, this has no null check, so targets must have been assigned
     * first. Removing the last target leaves an empty set, not null.
     */
    public void removeTarget(final AbstractCreatureInPlay creatureInPlay){
        targetList.remove(creatureInPlay.getUIN());
    }

    /**
     * true selects the initial ids and false the triggered ones. The stored set itself is returned
     * and may be null.
     */
    public Set<Long> accessTargets(final boolean InitialTargets){
        if(InitialTargets){
            return getTargetList();
        }
        return getTriggeredTargetList();
    }

    public List<AbstractCreatureInPlay> accessTargets(final boolean InitialTargets, final AbstractApp abstractApp){
        if(InitialTargets){
            return accessTargets(abstractApp);
        }
        return accessTriggeredTargets(abstractApp);
    }

    /**
     * A List argument resolves to the Collection overload of assignTargets, so both branches apply
     * the same null-or-empty rule.
     */
    public void assignTargets(final List<AbstractCreatureInPlay> targets, final boolean initialTargets){
        if(initialTargets){
            assignTargets(targets);
        }else{
            assignTriggeredTargets(targets);
        }

    }

    /**
     * Returns a new empty list when nothing is assigned. Otherwise the result comes from
     * abstractApp.accessCreatures for the stored ids.
     */
    public List<AbstractCreatureInPlay> accessTargets(final AbstractApp abstractApp){
	    if(null == targetList){
	        return new ArrayList<>();
        }
	    return abstractApp.accessCreatures(targetList);
    }

    public List<AbstractCreatureInPlay> accessTriggeredTargets(final AbstractApp abstractApp){
	    if(null == triggeredTargetList){
	        return new ArrayList<>();
        }
	    return abstractApp.accessCreatures(triggeredTargetList);
    }

    public boolean containsTarget(final AbstractCreatureInPlay creatureInPlay){
        if (targetList == null){
            return false;
        }
        return targetList.contains(creatureInPlay.getUIN());
    }


    public boolean hasTriggeredTargets(){
	    return null != triggeredTargetList && !triggeredTargetList.isEmpty();
	}


	public void assignTriggeredTargets(final List<AbstractCreatureInPlay> targets){
        if(null == targets || targets.isEmpty()){
            this.triggeredTargetList = null;
        }else{
            this.triggeredTargetList = new HashSet<>();

            for(AbstractCreatureInPlay creatureInPlay : targets){
                this.triggeredTargetList.add(creatureInPlay.getUIN());
            }
        }
    }

    /**
     * Creates the set when needed, as addTarget does, and keys the entry by the creature's UIN.
     */
    public void addTriggeredTarget(final AbstractCreatureInPlay creatureInPlay) {
        if (triggeredTargetList == null || triggeredTargetList.isEmpty()){
            triggeredTargetList = new HashSet<>();
        }
        triggeredTargetList.add(creatureInPlay.getUIN());
    }

    public void addTriggeredTarget(final Long creatureInPlay) {
        if (triggeredTargetList == null || triggeredTargetList.isEmpty()){
            triggeredTargetList = new HashSet<>();
        }
        triggeredTargetList.add(creatureInPlay);
    }

    /**
     * Does nothing while the set is null. Removing an id that is not present leaves the set
     * unchanged.
     */
    public void removeTriggeredTarget(final AbstractCreatureInPlay creatureInPlay){
        if (triggeredTargetList != null){
            triggeredTargetList.remove(creatureInPlay.getUIN());
        }
    }

    /**
     * Checks only the triggered set, and returns false while that set is null.
     */
    public boolean containsTriuggeredTarget(final AbstractCreatureInPlay creatureInPlay) {
        if (triggeredTargetList == null){
            return false;
        }
        return triggeredTargetList.contains(creatureInPlay.getUIN());
    }

}
