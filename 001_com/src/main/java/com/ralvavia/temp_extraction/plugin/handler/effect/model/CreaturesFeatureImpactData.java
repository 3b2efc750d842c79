/*
 * Holds what one feature behavior does to a creature: per-round deltas, the flag, value and roll
 * of a primary and a secondary save, the attack roll, and one CreatureImpactedEffect per effect of
 * the behavior. The constructor seeds the per-effect map from the behavior's effects in progress.
 * The save-filter methods read each entry's current-round save result, and clearRoundDeltas resets
 * only the delta fields between rounds. Identity rests solely on UIN.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.gamelog.GameLogEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreaturesFeatureImpactData implements Serializable {
    private static final long serialVersionUID = 7311234466244884938L;
    /**
     * This is the only field read by equals and hashCode, so two instances with the same UIN are
     * equal whatever else they hold. It stays 0 until setUIN is called, so unset instances compare
     * equal to each other.
     */
    private long UIN;

    /**
     * A three-level map of integer deltas whose top-level key is the group that
     * getEffectsGroupDeltaFromFeature looks up. clearRoundDeltas empties it each round.
     */
    private Map<String, Map<String, Map<String, Integer>>> effectsDeltaFromFeature;
    private int hpDelta = 0;

    /**
     * Keyed by each effect's processing id; if two effects share an id, only the last one put
     * remains.
     */
    private Map<Integer, CreatureImpactedEffect> effectsImpacted = new HashMap<>();

    /**
     * The primary and secondary saves are set independently, and clearRoundDeltas does not reset
     * either of them.
     */
    private boolean primarySaveResultOnRound;
    private int primarySaveResultValue;
    private GameLogEntry primaryRoll;

    private boolean secondarySaveResultOnRound;
    private int secondarySaveResultValue;
    private GameLogEntry secondaryRoll;

    private GameLogEntry attackRoll;

    public CreaturesFeatureImpactData(FeatureBehaviorInProgress behavior) {
        this.effectsDeltaFromFeature = new HashMap<>();
        // The behavior and its effect list must be non-null here. The loop fills effectsImpacted,
        // while the delta map starts empty.
        for (FeatureEffectInProgress effectInProgress : behavior.getEffectInProgresses()) {
            FeatureEffect effect = effectInProgress.getEffect();
            this.effectsImpacted.put(effect.getProcessingId(), new CreatureImpactedEffect(effect));
        }
    }

    public Map<String, Map<String, Map<String, Integer>>> getEffectsDeltaFromFeature() {
        return effectsDeltaFromFeature;
    }

    public Map<String, Map<String, Integer>> getEffectsGroupDeltaFromFeature(String group) {
        // Returns null when no delta was recorded for the group.
        return effectsDeltaFromFeature.get(group);
    }

    public void setEffectsDeltaFromFeature(Map<String, Map<String, Map<String, Integer>>> effectsDeltaFromFeature) {
        this.effectsDeltaFromFeature = effectsDeltaFromFeature;
    }

    public GameLogEntry getSecondaryRoll() {
        return secondaryRoll;
    }

    public void setSecondaryRoll(GameLogEntry secondaryRoll) {
        this.secondaryRoll = secondaryRoll;
    }

    public GameLogEntry getPrimaryRoll() {
        return primaryRoll;
    }

    public void setPrimaryRoll(GameLogEntry primaryRoll) {
        this.primaryRoll = primaryRoll;
    }

    public boolean isPrimarySaveResultOnRound() {
        return primarySaveResultOnRound;
    }

    public void setPrimarySaveResultOnRound(boolean primarySaveResultOnRound) {
        this.primarySaveResultOnRound = primarySaveResultOnRound;
    }

    public void setPrimarySaveResultValue(int primarySaveResultValue) {
        this.primarySaveResultValue = primarySaveResultValue;
    }

    /**
     * Returns the same field as isPrimarySaveResultOnRound.
     */
    public boolean getPrimarySaveResultOnRound() {
        return primarySaveResultOnRound;
    }

    public int getPrimarySaveResultValue() {
        return primarySaveResultValue;
    }

    public boolean isSecondarySaveResultOnRound() {
        return secondarySaveResultOnRound;
    }

    public void setSecondarySaveResultOnRound(boolean secondarySaveResultOnRound) {
        this.secondarySaveResultOnRound = secondarySaveResultOnRound;
    }

    public void setSecondarySaveResultValue(int secondarySaveResultValue) {
        this.secondarySaveResultValue = secondarySaveResultValue;
    }

    /**
     * Returns the same field as isSecondarySaveResultOnRound.
     */
    public boolean getSecondarySaveResultOnRound() {
        return secondarySaveResultOnRound;
    }

    public int getSecondarySaveResultValue() {
        return secondarySaveResultValue;
    }

    public int getHpDelta() {
        return hpDelta;
    }

    public void setHpDelta(int hpDelta) {
        this.hpDelta = hpDelta;
    }

    public List<FeatureEffect> getEffectsWithFailedSave() {
        return getFeatureEffectsWithSaveResult(false);
    }

    public List<FeatureEffect> getEffectsSaved() {
        return getFeatureEffectsWithSaveResult(true);
    }

    /**
     * Walks every impacted effect and keeps those whose current-round save flag equals saveResult,
     * so true yields saved effects and false yields failed ones. The result follows HashMap order,
     * not the behavior's effect order.
     */
    private List<FeatureEffect> getFeatureEffectsWithSaveResult(boolean saveResult) {
        List<FeatureEffect> effects = new ArrayList<>();
        for (Map.Entry<Integer, CreatureImpactedEffect> entry : effectsImpacted.entrySet()) {
            if (entry.getValue().isCurretRoundSaveResult() == saveResult) {
                effects.add(entry.getValue().getEffect());
            }
        }
        return effects;
    }

    public void clearRoundDeltas() {
        // Clears the map in place rather than replacing it, so a map handed to
        // setEffectsDeltaFromFeature is emptied as well; save, roll and per-effect data stay.
        this.effectsDeltaFromFeature.clear();
        this.hpDelta = 0;
    }

    public GameLogEntry getAttackRoll() {
        return attackRoll;
    }

    public void setAttackRoll(GameLogEntry attackRoll) {
        this.attackRoll = attackRoll;
    }

    public Map<Integer, CreatureImpactedEffect> getEffectsImpacted() {
        return effectsImpacted;
    }

    public void setEffectsImpacted(Map<Integer, CreatureImpactedEffect> effectsImpacted) {
        this.effectsImpacted = effectsImpacted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreaturesFeatureImpactData)) return false;

        CreaturesFeatureImpactData that = (CreaturesFeatureImpactData) o;

        if (UIN != that.UIN) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit UIN into 32 bits by xoring its halves; for example, UIN 0x100000002 xor
        // 0x1 gives 0x100000003, which the int cast turns into 3.
        return (int) (UIN ^ (UIN >>> 32));
    }

    public long getUIN() {
        return UIN;
    }

    public void setUIN(long UIN) {
        this.UIN = UIN;
    }
}
