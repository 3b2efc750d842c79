/*
 * FeatureEffect is a serializable definition of one effect of a feature. It records what the
 * effect changes (group, target, type), how much it changes (a value or an expression, plus cached
 * calculation results), when it fires (trigger, delay, cancel condition) and how saves apply to
 * it. Fields default to the "None" and "Inert" markers, and getFullDescription reads those markers
 * to skip parts when it builds display text. The calculated results in processedExpression and
 * calculatedActionValue are reset together by clearCalculations. equals and hashCode cover the
 * configured definition and leave out these runtime results.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FeatureEffect implements Serializable{
    private static final long serialVersionUID = 5787111240669662630L;

    private int processingId;
    /**
     * Null means a single effect. isMultipleEffect reports true as soon as any settings object is
     * set, including the empty one from addEmptyEffectMultiplySettings.
     */
    private EffectMultiplyingSettings effectMultiplyingSettings;
    private String action;
    private String actionType;
    private String log;
    private String description;
    private Script script;
    /**
     * The constructor sets this to {"None"}. getFullDescription hides statuses while the set still
     * contains "None", so a real status added without removing the marker stays out of the text.
     */
    private Set<String> statuses = new HashSet<>();
    /**
     * healing picks the "+" or "-" sign in getFullDescription. All four flags take part in both
     * equals and hashCode.
     */
    private boolean rollEachTime, healing, applyOnSavePassed, applyImmediately;
    private boolean cancelForTargetIfSaved;
    private boolean ignore = false;
    /**
     * While the group stays Inert, getFullDescription returns just "Inert", unless a description
     * is set.
     */
    private String modifyGroup = FeatureConstants.EFFECT_INERT;
    private String modifyTarget = FeatureConstants.EFFECT_NONE;
    private String modifyType = FeatureConstants.EFFECT_NONE;
    private boolean targetCaster = false;
    /**
     * When non-empty, this is shown in place of the amount, wrapped in parentheses if it holds "+"
     * or "-". clearCalculations leaves it unchanged.
     */
    private String publicExpression;
    private ValueOrExpression actionValue;
    /**
     * Holds a computed result together with calculatedActionValue. clearCalculations clears both,
     * and neither is part of equals or hashCode.
     */
    private String processedExpression;
    private FeatureEffectTrigger trigger = FeatureEffectTrigger.None;
    /**
     * Unlike trigger, delayType and cancelCondition, this has no default, so it is null until
     * setUseSave runs.
     */
    private FeatureEffectUseSave useSave;
    private Integer calculatedActionValue;
    private boolean isTotalRecalculationRequired;
    private FeaturesToRunData featuresToRun;
    private TriggerDelayType delayType = TriggerDelayType.NONE;
    private TriggerCancelCondition cancelCondition = TriggerCancelCondition.None;
    private boolean resolved = false;

    /**
     * Seeds statuses with the "None" marker, so a new effect describes no statuses.
     */
    public FeatureEffect() {
        statuses.add(FeatureConstants.EFFECT_NONE);
    }

    public FeaturesToRunData getFeaturesToRun() {
        return featuresToRun;
    }

    public void setFeaturesToRun(final FeaturesToRunData featuresToRun) {
        this.featuresToRun = featuresToRun;
    }

    public TriggerDelayType getDelayType() {
        return delayType;
    }

    public void setDelayType(final TriggerDelayType delayType) {
        this.delayType = delayType;
    }

    /**
     * delayType must be non-null here. Its default, NONE, gives false.
     */
    public boolean hasDelay(){
        return !delayType.equals(TriggerDelayType.NONE);
    }

    public boolean isCancelForTargetIfSaved() {
        return cancelForTargetIfSaved;
    }

    public void setCancelForTargetIfSaved(final boolean cancelForTargetIfSaved) {
        this.cancelForTargetIfSaved = cancelForTargetIfSaved;
    }

    public boolean isTargetCaster() {
        return targetCaster;
    }

    public void setTargetCaster(final boolean targetCaster) {
        this.targetCaster = targetCaster;
    }

    public int getProcessingId() {
        return processingId;
    }

    public void setProcessingId(final int processingId) {
        this.processingId = processingId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getLog() {
        return log;
    }

    public void setLog(final String log) {
        this.log = log;
    }

    public Boolean getIgnore() {
        return ignore;
    }

    /**
     * The field is a primitive boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setIgnore(final Boolean ignore) {
        this.ignore = ignore;
    }

    public String getProcessedExpression() {
        return processedExpression;
    }

    public void setProcessedExpression(final String processedExpression) {
        this.processedExpression = processedExpression;
    }

    public String getPublicExpression() {
        return publicExpression;
    }

    public void setPublicExpression(final String publicExpression) {
        this.publicExpression = publicExpression;
    }

    public boolean isTotalRecalculationRequired() {
        return isTotalRecalculationRequired;
    }

    public void setTotalRecalculationRequired(final boolean isChangedOnDecision) {
        this.isTotalRecalculationRequired = isChangedOnDecision;
    }

    public String getModifyGroup() {
        return modifyGroup;
    }

    public void setModifyGroup(final String modifyGroup) {
        this.modifyGroup = modifyGroup;
    }

    public TriggerCancelCondition getCancelCondition() {
        return cancelCondition;
    }

    public void setCancelCondition(final TriggerCancelCondition cancelCondition) {
        this.cancelCondition = cancelCondition;
    }

    /**
     * An explicit description wins outright, then an Inert group returns "Inert". Otherwise the
     * text is action type, statuses, sign ("+" healing, "-" otherwise), amount, target, (type),
     * trigger and delay, each part skipped while it holds its "None" value. actionType must be
     * non-null here. Example: type "Fire", statuses {"None"}, not healing, public expression
     * "2d6+3", target "HP", type and trigger None gives "Fire -(2d6+3) HP"; without an expression the
     * amount is the processed expression, else the calculated value (with showDelta), else the
     * action value.
     */
    public String getFullDescription(final boolean showDelta){
        if(description != null) {
            return description;
        }
        if(this.getModifyGroup().equals(FeatureConstants.EFFECT_INERT)){
            return this.getModifyGroup();
        }
        StringBuilder builder = new StringBuilder();
        if(!actionType.equals(FeatureConstants.EFFECT_NONE)){
            builder.append(actionType + " ");
        }
        if(!statuses.contains(FeatureConstants.EFFECT_NONE)){
            // Set.toString produces bracketed text. For example, statuses {"Stunned"} adds
            // "[Stunned]; ".
            builder.append(statuses.toString() + "; ");
        }
        builder.append(isHealing() ? "+" : "-");

        String dmg = "";
        if(publicExpression != null && !publicExpression.isEmpty()){
            // Bracketing keeps a sign inside the expression apart from the leading sign. For a
            // non-healing effect, "1d4" gives "-1d4", while "1d4-1" gives "-(1d4-1)".
            if(publicExpression.contains("+") || publicExpression.contains("-")){
                dmg += "(" +publicExpression + ")";
            }else{
                dmg += publicExpression;
            }
        }else if(processedExpression != null && !processedExpression.isEmpty()){
            dmg = processedExpression;
        }else if(showDelta){
            // calculatedActionValue is null initially and after clearCalculations, so in those
            // cases the configured action value is shown. dmg is still empty here, so += and =
            // give the same result.
            if(calculatedActionValue == null){
                dmg += actionValue.toString();
            }else{
                dmg = calculatedActionValue.toString();
            }
        } else {
            // Without showDelta, any calculated value is ignored. actionValue must be non-null
            // when this branch is reached.
            dmg = actionValue.toString();
        }
        builder.append(dmg);
        if(!modifyTarget.equals(FeatureConstants.EFFECT_NONE)){
            builder.append(" " + modifyTarget);
        }
        if(!modifyType.equals(FeatureConstants.EFFECT_NONE)){
            builder.append("(" + modifyType + ")");
        }
        if(!trigger.equals(FeatureEffectTrigger.None)){
            builder.append(" " + trigger.toString());
        }
        if(!delayType.equals(TriggerDelayType.NONE)){
            // delayType is shown by its getName text, whereas trigger is shown by toString.
            builder.append(" " + delayType.getName());
        }
        return builder.toString();
    }

    public Script getScript() {
        return script;
    }

    public void setScript(final Script script) {
        this.script = script;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * publicExpression is not cleared, so it still takes precedence in getFullDescription
     * afterwards.
     */
    public void clearCalculations(){
        setCalculatedActionValue(null);
        setProcessedExpression(null);
    }

    /**
     * processingId, log, script, the three expression and value caches, ignore, resolved,
     * targetCaster, cancelForTargetIfSaved and the recalculation flag do not count toward
     * equality. The instanceof test lets subclass instances compare equal to this class.
     */
    @Override
    public boolean equals(final Object o) {
        if(this == o){
            return true;
        }
        if(!(o instanceof FeatureEffect)){
            return false;
        }

        final FeatureEffect that = (FeatureEffect) o;

        if(healing != that.healing){
            return false;
        }
        if(applyImmediately != that.applyImmediately){
            return false;
        }
        if(applyOnSavePassed != that.applyOnSavePassed){
            return false;
        }
        if(effectMultiplyingSettings != null ? !effectMultiplyingSettings.equals(that.effectMultiplyingSettings) :
                that.effectMultiplyingSettings != null){
            return false;
        }
        if(action != null ? !action.equals(that.action) : that.action != null){
            return false;
        }
        if(description != null ? !description.equals(that.description) : that.description != null){
            return false;
        }
        if(actionType != null ? !actionType.equals(that.actionType) : that.actionType != null){
            return false;
        }
        if(statuses != null ? !statuses.equals(that.statuses) : that.statuses != null){
            return false;
        }
        if(featuresToRun != null ? !featuresToRun.equals(that.featuresToRun) : that.featuresToRun != null){
            return false;
        }
        if(actionValue != null ? !actionValue.equals(that.actionValue) : that.actionValue != null){
            return false;
        }
        if(modifyTarget != null ? !modifyTarget.equals(that.modifyTarget) : that.modifyTarget != null){
            return false;
        }
        if(modifyType != null ? !modifyType.equals(that.modifyType) : that.modifyType != null){
            return false;
        }
        if(trigger != that.trigger){
            return false;
        }
        if(delayType != that.delayType){
            return false;
        }
        if(cancelCondition != that.cancelCondition){
            return false;
        }
        if(rollEachTime != that.rollEachTime){
            return false;
        }
        return useSave == that.useSave;
    }

    /**
     * Uses a subset of the fields that equals compares (actionValue and useSave are left out), so
     * equal effects always share a hash. statuses is a mutable set, so changing it alters the hash
     * of an effect already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
        result = 31 * result + (featuresToRun != null ? featuresToRun.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (statuses != null ? statuses.hashCode() : 0);
        result = 31 * result + (healing ? 1 : 0);
        result = 31 * result + (applyOnSavePassed ? 1 : 0);
        result = 31 * result + (applyImmediately ? 1 : 0);
        result = 31 * result + (rollEachTime ? 1 : 0);
        result = 31 * result + (modifyTarget != null ? modifyTarget.hashCode() : 0);
        result = 31 * result + (modifyType != null ? modifyType.hashCode() : 0);
        result = 31 * result + (trigger != null ? trigger.hashCode() : 0);
        result = 31 * result + (delayType != null ? delayType.hashCode() : 0);
        result = 31 * result + (cancelCondition != null ? cancelCondition.hashCode() : 0);
        result = 31 * result + (effectMultiplyingSettings != null ? effectMultiplyingSettings.hashCode() : 0);
        return result;
    }

    public boolean isHealing() {
        return healing;
    }

    public void setHealing(final boolean healing) {
        this.healing = healing;
    }

    public Integer getCalculatedActionValue() {
        return calculatedActionValue;
    }

    public void setCalculatedActionValue(final Integer calculatedDamage) {
        this.calculatedActionValue = calculatedDamage;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(final String actionType) {
        this.actionType = actionType;
    }

    public String getModifyTarget() {
        return modifyTarget;
    }

    public void setModifyTarget(final String modifyTarget) {
        this.modifyTarget = modifyTarget;
    }

    public String getModifyType() {
        return modifyType;
    }

    public void setModifyType(final String modifyType) {
        this.modifyType = modifyType;
    }

    /**
     * True for any trigger other than None. trigger must be non-null.
     */
    public boolean isReapply() {
        return !trigger.equals(FeatureEffectTrigger.None);
    }

    public FeatureEffectTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(final FeatureEffectTrigger trigger) {
        this.trigger = trigger;
    }

    public FeatureEffectUseSave getUseSave() {
        return useSave;
    }

    public void setUseSave(final FeatureEffectUseSave useSave) {
        this.useSave = useSave;
    }

    /**
     * useSave has no default, so setUseSave must run first; on null this throws
     * NullPointerException.
     */
    public boolean isEffectUseSave() {
        return !useSave.equals(FeatureEffectUseSave.None);
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(final boolean resolved) {
        this.resolved = resolved;
    }

    public ValueOrExpression getActionValue() {
        return actionValue;
    }

    public void setActionValue(final ValueOrExpression actionValue) {
        this.actionValue = actionValue;
    }

    public boolean isRollEachTime() {
        return rollEachTime;
    }

    public void setRollEachTime(final boolean rollEachTime) {
        this.rollEachTime = rollEachTime;
    }

    public EffectMultiplyingSettings getEffectMultiplyingSettings() {
        return effectMultiplyingSettings;
    }

    public void setEffectMultiplyingSettings(final EffectMultiplyingSettings effectMultiplyingSettings) {
        this.effectMultiplyingSettings = effectMultiplyingSettings;
    }

    public void addEmptyEffectMultiplySettings(){
        setEffectMultiplyingSettings(new EffectMultiplyingSettings());
    }

    public boolean isMultipleEffect(){
        return effectMultiplyingSettings != null;
    }

    /**
     * Returns the stored set itself, so a caller that adds to it changes this effect's
     * description, equality and hash.
     */
    public Set<String> getStatuses() {
        return statuses;
    }

    /**
     * Stores the caller's set without copying it. A set without "None" makes its contents appear
     * in getFullDescription.
     */
    public void setStatuses(final Set<String> statuses) {
        this.statuses = statuses;
    }

    public boolean isApplyImmediately() {
        return applyImmediately;
    }

    public void setApplyImmediately(final boolean applyImmediately) {
        this.applyImmediately = applyImmediately;
    }

    public boolean isApplyOnSavePassed() {
        return applyOnSavePassed;
    }

    public void setApplyOnSavePassed(final boolean applyOnSavePassed) {
        this.applyOnSavePassed = applyOnSavePassed;
    }
}
