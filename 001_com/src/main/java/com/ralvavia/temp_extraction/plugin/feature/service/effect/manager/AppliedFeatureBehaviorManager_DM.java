package com.ralvavia.temp_extraction.plugin.feature.service.effect.manager;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The judge's upkeep of the features in effect on the creatures and on the map: each new round heals
 * the creatures with fast healing, takes one round off the features, and those run out are
 * cancelled, then the game is sent to the players. The creatures that come under the templates of a
 * feature in effect get its OnEnter effects, those that leave its OnExit effects, and those under
 * them at a new round its OnStay effects.
 */
public class AppliedFeatureBehaviorManager_DM extends AbstractAppliedFeatureBehaviorManager {
	private final DM _dm;
	/**
	 * The UINs of the creatures under each feature's templates when last looked, by feature id.
	 */
	private final Map<String, Set<Long>> _under = new HashMap<>();

	public AppliedFeatureBehaviorManager_DM(DM dm) {
		super(dm);
		_dm = dm;
	}

	/**
	 * Each feature in effect once, however many creatures it is on: those on the map, then those on
	 * creatures.
	 */
	private Collection<AppliedFeatureBehavior> accessApplied() {
		Map<String, AppliedFeatureBehavior> applied = new LinkedHashMap<>();
		for (AppliedFeatureBehavior behavior : _dm.accessGameNative().accessAppliedFeatureEffects())
			applied.putIfAbsent(behavior.getFeatureBehaviorId(), behavior);
		for (AbstractCreatureInPlay creature : _dm.accessGameNative().getAllCreatures())
			for (AppliedFeatureBehavior behavior : creature.getAppliedFeatureBehaviorList())
				applied.putIfAbsent(behavior.getFeatureBehaviorId(), behavior);
		return applied.values();
	}

	private List<AbstractCreatureInPlay> accessHaving(AppliedFeatureBehavior applied, AbstractCreatureInPlay skip) {
		List<AbstractCreatureInPlay> having = new ArrayList<>();
		for (AbstractCreatureInPlay creature : _dm.accessGameNative().getAllCreatures())
			if (creature != skip && creatureContainsEffect(applied, creature))
				having.add(creature);
		return having;
	}

	@Override
	public void gameRoundAdvanced() {
		healFast();
		for (AppliedFeatureBehavior applied : accessApplied())
			decayAppliedFeatureEffect(applied, 1);
		collectAndRunOnRoundStart();
		_dm.broadcastGame();
	}

	/**
	 * Each creature with fast healing heals its rate, up to its maximum hit points, and the log says so.
	 */
	private void healFast() {
		for (AbstractCreatureInPlay creature : _dm.accessGameNative().getAllCreatures()) {
			CreatureTemplate template = creature.getTemplate();
			int before = template.getHP();
			if (template.isRegenerates())
				template.heal(template.getFastHeal(), false);
			if (template.getHP() > before)
				_dm.addToGameLog(new GameLogEntry(Arrays.asList(GameLogTokenFactory.buildCtr(creature), GameLogTokenFactory.buildText(" heals " + (template.getHP() - before) + " by fast healing.")), "Creatures"));
		}
	}

	@Override
	public void collectAndRunOnRoundStart() {
		for (AppliedFeatureBehavior applied : accessApplied())
			runTriggered(applied, FeatureEffectTrigger.OnStay, accessUnder(applied));
	}

	/**
	 * After a move on the judge's map. Until a move is seen, the feature's targets count as under it.
	 */
	public void creaturesMoved() {
		for (AppliedFeatureBehavior applied : accessApplied()) {
			Set<Long> before = _under.getOrDefault(applied.getFeatureBehaviorId(), applied.getFeatureBehaviorInProgress().accessTargetsUINS());
			List<AbstractCreatureInPlay> now = accessUnder(applied), entered = new ArrayList<>(now), left = _dm.accessCreatures(before);
			Set<Long> nowUINs = new HashSet<>();
			for (AbstractCreatureInPlay creature : now)
				nowUINs.add(creature.getUIN());
			entered.removeIf(c -> before.contains(c.getUIN()));
			left.removeIf(c -> nowUINs.contains(c.getUIN()));
			_under.put(applied.getFeatureBehaviorId(), nowUINs);
			runTriggered(applied, FeatureEffectTrigger.OnEnter, entered);
			runTriggered(applied, FeatureEffectTrigger.OnExit, left);
		}
	}

	private List<AbstractCreatureInPlay> accessUnder(AppliedFeatureBehavior applied) {
		Set<AbstractCreatureInPlay> under = new LinkedHashSet<>();
		for (MapTemplate template : applied.getFeatureBehaviorInProgress().getTemplates())
			under.addAll(FeatureMapTemplateCalculator.findTargetedCreaturesUnderTemplate(template, _dm));
		return new ArrayList<>(under);
	}

	/**
	 * The trigger's effects hit the creatures alone, after a decision if the judge's preference for
	 * that trigger asks for one, as OnCancel does.
	 */
	private void runTriggered(AppliedFeatureBehavior applied, FeatureEffectTrigger trigger, List<AbstractCreatureInPlay> creatures) {
		FeatureBehaviorInProgress inProgress = applied.getFeatureBehaviorInProgress();
		if (creatures.isEmpty() || !checkFeatureHasTrigger(inProgress, trigger))
			return;
		// The creatures an earlier trigger caught are not this one's.
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses())
			effect.setTriggeredTargetList(null);
		inProgress.assignTriggeredTargets(creatures, trigger);
		if (checkReapplyDecisionRequired(trigger)) {
			_dm.accessFeatureBehaviorManager().demandTriggeredDecision(applied, trigger);
			return;
		}
		_dm.accessFeatureBehaviorManager().recalculateTriggeredEffects(inProgress, trigger, false, TriggerDelayType.NONE);
		_dm.accessFeatureBehaviorManager().executeTriggeredFeature(inProgress, trigger, false, TriggerDelayType.NONE);
	}

	@Override
	public void processOnCancel(AppliedFeatureBehavior effect, FeatureEffect et) {
		if (FeatureEffectTrigger.OnCancel.equals(et.getTrigger()))
			processOnCancel(effect, accessHaving(effect, null));
	}

	/**
	 * The OnCancel effects hit the feature's targets, after a decision if the judge's preference for
	 * that trigger asks for one.
	 */
	@Override
	protected void processOnCancel(AppliedFeatureBehavior effect, List<AbstractCreatureInPlay> havingEffect) {
		if (checkReapplyDecisionRequired(FeatureEffectTrigger.OnCancel)) {
			_dm.accessFeatureBehaviorManager().demandTriggeredDecision(effect, FeatureEffectTrigger.OnCancel, true);
			return;
		}
		FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
		_dm.accessFeatureBehaviorManager().recalculateTriggeredEffects(inProgress, FeatureEffectTrigger.OnCancel, true, TriggerDelayType.NONE);
		_dm.accessFeatureBehaviorManager().executeTriggeredFeature(inProgress, FeatureEffectTrigger.OnCancel, true, TriggerDelayType.NONE);
	}

	@Override
	public void elapseAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior) {
		cancelAppliedFeatureEffect(appliedFeatureBehavior);
	}

	@Override
	public void decayOnEquipAppliedFeatures(int quantity) {
		for (AppliedFeatureBehavior applied : accessApplied())
			if (applied.getFeatureBehaviorInProgress().isEquipped())
				decayAppliedFeatureEffect(applied, quantity);
	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior) {
		cancelAppliedFeatureEffect(appliedFeatureBehavior, null);
	}

	@Override
	public void cancelAppliedFeatureEffect(AppliedFeatureBehavior appliedFeatureBehavior, AbstractCreatureInPlay skipCreatureFromCancel) {
		undoEffect(appliedFeatureBehavior, accessHaving(appliedFeatureBehavior, skipCreatureFromCancel));
		_dm.accessGameNative().getActives().removeIf(a -> a instanceof AppliedFeatureBehavior && ((AppliedFeatureBehavior) a).getFeatureBehaviorId().equals(appliedFeatureBehavior.getFeatureBehaviorId()));
		_dm.broadcastGame();
		_dm.accessMapView().repaint();
	}
}
