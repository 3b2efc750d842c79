/*
 * Turns features, spells and triggers into FeatureBehaviorInProgress objects and sends them either
 * to a user decision through demandDecision or to silent apply and cancel. Each entry path looks
 * up a behavior, from the library or from the creature template's local container, and falls back
 * to a default behavior bound to the feature when none is found or it is disabled. It then works
 * on deep serialized clones, so the in-progress never holds the looked-up object itself. Equip
 * triggers apply silently, tagged with a parent trigger id, and runSilentCancelProcedure later
 * uses that id to find and cancel those effects. Execution and calculation are left to subclasses.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.manager;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ApplyTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.ChildFeatureData;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.service.scripting.FeatureScriptManager;
import com.ralvavia.temp_extraction.plugin.handler.EffectHandlerLauncher;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.ObjectLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFeatureBehaviorManager {


	protected AbstractApp abstractApp;
	/**
	 * Created once per manager for the same app; it performs trigger recalculation and
	 * application, and cancel handling.
	 */
	protected EffectHandlerLauncher handlerLauncher;

	public AbstractFeatureBehaviorManager(AbstractApp abstractApp) {
		this.abstractApp = abstractApp;
		handlerLauncher = new EffectHandlerLauncher(abstractApp);
	}




	public abstract void executeFeature(FeatureBehaviorInProgress inProgress);
	
	
	
	/*
	 * 
	 * 
	 * Trigger operations
	 * 
	 * 
	 */
	
	public void runSilentCancelProcedure(AbstractCreatureInPlay creatureModel, FeatureTrigger trigger) {
		//This operations requires a deep clone because it would throw a concurrent access exception if something is modified concurrently;
		List<AppliedFeatureBehavior> appliedSnapshot = (List<AppliedFeatureBehavior>) ObjectLibrary.deepCloneUsingSerialization(creatureModel.getAppliedFeatureBehaviorList()); 

		// The snapshot holds clones, so the live list is matched later in cancelSilent by feature
		// behavior id, not by object identity.
		for(AppliedFeatureBehavior appliedFeatureBehavior : appliedSnapshot){
			//find all Cancel Behaviors added by a Trigger
			if(appliedFeatureBehavior.getFeatureBehaviorInProgress().getParentTriggerId() != null && appliedFeatureBehavior.getFeatureBehaviorInProgress().getParentTriggerId().equals(trigger.getId())){
				// Targets on the cloned in-progress are reset to just this creature before it is
				// handed to cancelSilent.
				appliedFeatureBehavior.getFeatureBehaviorInProgress().clearTargets();
				appliedFeatureBehavior.getFeatureBehaviorInProgress().assignTargets(new ArrayList<AbstractCreatureInPlay>(){{add(creatureModel);}});
				cancelSilent(creatureModel, appliedFeatureBehavior);
			}
		}
	}



	/**
	 * Callers get false in every case; the work is done through silentApplyFeature for each
	 * feature of each equip pool.
	 */
	public boolean runApplySilentProcedure(AbstractCreatureInPlay creatureInPlay, FeatureTrigger featureTrigger) {		

		for(Pool source : featureTrigger.getPools()){
			//if pool on equip
			if(source.getUsageType().equals(PoolUsageTypes.ON_EQUIP) ){
				for(Feature feature : source.getFeatures()){
					//find behavior
					FeatureBehavior behavior = null;
					// The pool decides the lookup source: the app's behavior library, or the
					// caster template's local behaviors container.
					if(source.isFetchFeaturesFromLibrary()){
						behavior = abstractApp.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
					}else {
						behavior = creatureInPlay.getTemplate().getLocalBehaviorsContainer().findBehavoirForFeture(feature);
					}
					// A missing or disabled behavior is replaced by the library's default, bound
					// to this feature.
					if(behavior==null  || !behavior.isEnabled()){
						behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior();
						behavior.setFeature(feature);
					}

					FeatureBehavior toUse = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);

					// For instant usage the duration mode becomes the rules' INFINITE value; if
					// that lookup throws, the literal "instant" is kept.
					if(toUse.getFeatureUsage().isInstant()) {
						String infinite = "instant";
						try {
							infinite = (String) Rules.getInstance().getFieldValue("Rules.Duration.INFINITE");
						}catch(Exception e) {
						}
						toUse.getFeatureUsage().setDurationMode(infinite);
					}


					// The name comes from the uncloned behavior and the label is "Equip", while
					// the clone, with any changed duration mode, is what gets applied.
					FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(creatureInPlay, behavior.getName(), "Equip", toUse, abstractApp.accessRole());

					inProgress.assignTargets(new ArrayList<AbstractCreatureInPlay>(){{add(creatureInPlay);}});
					// This id is what runSilentCancelProcedure compares against to find the
					// effects to cancel.
					inProgress.setParentTriggerId(featureTrigger.getId());
					inProgress.setSourcePool(source);
					inProgress.setEquipped(true);

					// The call goes through the app's feature behavior manager rather than this
					// instance.
					abstractApp.accessFeatureBehaviorManager().silentApplyFeature(inProgress);

				}
			}
		}
		return false;
	}



	public abstract void silentApplyFeature(FeatureBehaviorInProgress inProgress);



	/*
	 * 
	 * 
	 * FEATURE APPLY
	 * 
	 * 
	 * 
	 */
	public boolean demandApplyFeatureDecision(AbstractCreatureInPlay creatureInPlay, Feature feature, FeatureTrigger featureTrigger, Pool source) {

		FeatureBehavior behavior = null;

		// source must be non-null here, since it is dereferenced before any check.
		if(source.isFetchFeaturesFromLibrary()){
			behavior = abstractApp.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
		}else {
			behavior = creatureInPlay.getTemplate().getLocalBehaviorsContainer().findBehavoirForFeture(feature);
		}

		if(behavior == null || !behavior.isEnabled()){
			behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior();
			// As on the silent path, the fallback is bound to the feature asked for.
			behavior.setFeature(feature);
		}
		// The spell data below goes on a copy, never on the library's behavior.
		behavior = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);

		// "None" marks a pool that casts as no class: such a pool gets spell level 0 and a null
		// class; any other value is set as the casting class with castAs on.
		if(!source.getCastAsClass().equals("None")){
			behavior.getFeatureUsage().getSpellDataHolder().setSpellcastingClassName(source.getCastAsClass());
			behavior.getFeatureUsage().getSpellDataHolder().setCastAs(true);
		}else {
			behavior.getFeatureUsage().getSpellDataHolder().setSpellLevel(0);
			behavior.getFeatureUsage().getSpellDataHolder().setSpellcastingClassName(null);

		}


		// Both conditions must hold: with the autoStopFeatureUsage preference off, an exhausted
		// pool still goes on to the decision.
		if(!source.canUseFeature(behavior.getFeature()) && abstractApp.accessPreferences().accessBoolean("autoStopFeatureUsage")){
			D20LF.Dlg.showInfo(null, "Pool is exhausted!");
			return false;
		}

		FeatureBehaviorInProgress inProgress = buildInProgress(abstractApp, creatureInPlay, behavior, source);

		// The duration is computed before the decision is shown, so the dialog starts with a
		// calculated value.
		calculateDuration(inProgress);

		abstractApp.demandDecision(new DecisionVC_ApplyFeature(abstractApp, inProgress, false));

		return true;

	}

	/**
	 * The review flag is passed straight to the decision; the result is always true.
	 */
	public boolean demandApplyFeatureDecision(FeatureBehaviorInProgress inProgress, boolean review) {
		abstractApp.demandDecision(new DecisionVC_ApplyFeature(abstractApp, inProgress, review));
		return true;
	}

	/**
	 * Builds a throwaway caster from a blank template with UIN 0 and no pool, so a GM can apply a
	 * default "Feature" behavior without a real creature.
	 */
	public void createFeatureAsGm() {

		FeatureBehavior behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		CreatureTemplate template = new CreatureTemplate();
		CreatureInPlay creatureInPlay = new CreatureInPlay( template);
		creatureInPlay.setUIN(0l);

		FeatureBehaviorInProgress inProgress = buildInProgress(abstractApp, creatureInPlay, behavior, null);

		abstractApp.demandDecision(new DecisionVC_ApplyFeature(abstractApp, inProgress, false));

	}


	public boolean demandApplySpellDecision(SpellBeingCast spellBeingCast) {

		List<FeatureBehavior> behaviors = abstractApp.accessFeatureBehaviorLibrary().findBehaviorsForFeature(spellBeingCast.accessSpell());

		FeatureBehavior behavior;
		// With no library behavior for the spell, a default "Spell" behavior bound to the spell is
		// built.
		if(behaviors.isEmpty()){
			behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
			behavior.setFeature(spellBeingCast.accessSpell());
		}else {
			// Only the first matching behavior is used when several exist.
			behavior = behaviors.get(0);
		}
		// A disabled first match is replaced by a default as well.
		if(!behavior.isEnabled()) {
			behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior("Spell");
			behavior.setFeature(spellBeingCast.accessSpell());
		}

		// The spell data goes on a copy, never on the library's behavior.
		behavior = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);
		// Class and level come from the cast itself, overriding whatever the behavior carried.
		behavior.getFeatureUsage().getSpellDataHolder().setSpellcastingClassName(spellBeingCast.accessCreatureClass());
		behavior.getFeatureUsage().getSpellDataHolder().setSpellLevel(spellBeingCast.accessSpell().accessLevel());

		// The caster is resolved by the UIN stored on the cast; no pool is attached.
		FeatureBehaviorInProgress inProgress = buildInProgress(abstractApp, abstractApp.accessCreature(spellBeingCast.accessCasterUIN()), behavior, null);

		abstractApp.demandDecision(new DecisionVC_ApplyFeature(abstractApp, inProgress, false));

		return true;

	}

	/**
	 * An expression duration is evaluated by the script manager with the in-progress as context,
	 * while a fixed duration uses its stored value; either number is then converted to rounds
	 * according to the duration mode.
	 */
	protected void calculateDuration(FeatureBehaviorInProgress inProgress) {

		//Duration
		int appliedDuration =  FeatureUsage.accessDurationInRounds(
				inProgress.getBehavior().getFeatureUsage().getDuration().isExpression()? 
						//evaluate expression
						FeatureScriptManager.getInstance().evalExpression(inProgress.getBehavior().getFeatureUsage().getDuration().getExpression(),inProgress)
						//Hard coded durations
						:inProgress.getBehavior().getFeatureUsage().getDuration().getValue(),inProgress.getBehavior().getFeatureUsage().getDurationMode());
		inProgress.setCalculatedDuration(appliedDuration);

	}

	public void demandTriggeredDecision(AppliedFeatureBehavior appliedFeatureBehavior, FeatureEffectTrigger trigger) {

		//clone AppliedFeatureBehavior
		AppliedFeatureBehavior clone = makeClone(appliedFeatureBehavior, trigger);


		// Triggered decisions from this overload always use delay type NONE.
		DecisionVC_ApplyTrigger vc = new DecisionVC_ApplyTrigger(abstractApp ,clone.getFeatureBehaviorInProgress(), trigger, TriggerDelayType.NONE);

		abstractApp.demandDecision(vc);
	}
	
	
	public void demandTriggeredDecision(AppliedFeatureBehavior appliedFeatureBehavior, FeatureEffectTrigger trigger, boolean initialTargets) {

		//clone AppliedFeatureBehavior
		AppliedFeatureBehavior clone = makeClone(appliedFeatureBehavior, trigger);


		// Same as the overload above, with initialTargets passed through to the decision.
		DecisionVC_ApplyTrigger vc = new DecisionVC_ApplyTrigger(abstractApp ,clone.getFeatureBehaviorInProgress(), trigger,  initialTargets, TriggerDelayType.NONE);

		abstractApp.demandDecision(vc);
	}

	private static AppliedFeatureBehavior makeClone(AppliedFeatureBehavior appliedFeatureBehavior,
			FeatureEffectTrigger trigger) {
		// The decision works on the clone, so the applied behavior on the creature keeps its own
		// in-progress.
		AppliedFeatureBehavior clone = (AppliedFeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(appliedFeatureBehavior);
		// The original's triggered targets are assigned onto the clone's in-progress for this
		// trigger before the decision sees it.
		clone.getFeatureBehaviorInProgress().assignTriggeredTargets(
				appliedFeatureBehavior.getFeatureBehaviorInProgress().accessTriggeredTargets(),
				trigger
				);
		return clone;
	}


	public abstract void executeTriggeredFeature(FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger,
			boolean initialTargets, TriggerDelayType delayType);

	/**
	 * The delay type is the decision's; recalculation is the same for every delay.
	 */
	public void recalculateTriggeredEffects( FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger,
			boolean initialTargets, TriggerDelayType delayType) {
		// delayType is accepted but not passed on; the launcher recalculates in the same way for
		// every delay.
		handlerLauncher.recalculateTrigger( inProgress, trigger, initialTargets);
	}

	/**
	 * Runs a child feature that an effect of a running feature names, with the given settings: the
	 * parent's caster uses the feature's behaviour, or a default one, on the targets of the parent's
	 * effect, in its own apply decision.
	 */
	public void runChildFeature(FeatureEffectInProgress parent, Feature feature, FeatureToRunSettings settings) {
		FeatureBehaviorInProgress parentInProgress = parent.getFeatureBehaviorInProgress();
		// Only the library is searched here, never the caster template's local container.
		FeatureBehavior behavior = abstractApp.accessFeatureBehaviorLibrary().findBehaviorForFeature(feature);
		if (null == behavior || !behavior.isEnabled()) {
			behavior = abstractApp.accessFeatureBehaviorLibrary().buildDefaultBehavior();
			behavior.setFeature(feature);
		}
		// The child gets no pool of its own; the parent's pool travels only inside
		// ChildFeatureData together with the settings and the parent's impact data map.
		FeatureBehaviorInProgress child = buildInProgress(abstractApp, parentInProgress.getCaster(), behavior, null);
		child.setChildFeatureData(new ChildFeatureData(settings, parentInProgress.getSourcePool(), parentInProgress.getImpactDataMap()));
		child.assignTargets(parent.accessTargets(abstractApp));
		// The child is calculated before its decision is shown.
		calculate(child);
		demandApplyFeatureDecision(child, false);
	}

	public void runAfterCancel(
			AbstractCreatureInPlay creatureInPlay,
			AppliedFeatureBehavior effect) {

		// The cancel handlers run first, then the creature is recalculated with false as the
		// second argument.
		handlerLauncher.runCancel(creatureInPlay, effect.getFeatureBehaviorInProgress());
		handlerLauncher.recalculateAfterCancel(creatureInPlay, false);

	}


	public abstract void forceCreatureRecalculation(AbstractCreatureInPlay creatureInPlay);




	public void cancelSilent(final AbstractCreatureInPlay creatureModel, final AppliedFeatureBehavior appliedFeatureBehavior) {
		// The whole cancel runs inside SwingSafe.runSafeWait, so trigger work, list removal and
		// recalculation happen as one block.
		SwingSafe.runSafeWait(()->{

			FeatureBehaviorInProgress fbip = appliedFeatureBehavior.getFeatureBehaviorInProgress();


			// OnCancel effects are recalculated and applied, with initialTargets true, while the
			// behavior is still in the creature's list.
			if(fbip.hasTrigger(FeatureEffectTrigger.OnCancel)){
				handlerLauncher.recalculateTrigger(fbip, FeatureEffectTrigger.OnCancel, true);
				handlerLauncher.applyTrigger(fbip, FeatureEffectTrigger.OnCancel, true);
			}

			for(Iterator<AppliedFeatureBehavior> it = creatureModel.getAppliedFeatureBehaviorList().iterator();it.hasNext();){
				AppliedFeatureBehavior applied = it.next();
				// Every applied entry with the same feature behavior id is removed from both the
				// applied list and the template's stash of equipped effects.
				if(applied.getFeatureBehaviorId().equals(appliedFeatureBehavior.getFeatureBehaviorId())){
					//Cannot remove from appliedFeatureBehaviorList when iterating without an iterator, as this throws a concurrent modification exception
					creatureModel.getTemplate().getStashForEquippedEffects().remove(applied);
					it.remove();
				}
			}

			// Cancel handling and recalculation come after removal, so the recalculation no longer
			// sees the cancelled behavior.
			handlerLauncher.runCancel(creatureModel, fbip);
			handlerLauncher.recalculateAfterCancel(creatureModel, false);

		});

	}

	/**
	 * The in-progress gets a clone, while the name comes from the given behavior; the label is
	 * "Apply " plus the type, for example "Apply Spell". source may be null.
	 */
	private FeatureBehaviorInProgress buildInProgress(AbstractApp app, AbstractCreatureInPlay caster, FeatureBehavior behavior, Pool source) {
		FeatureBehavior toUse = (FeatureBehavior) ObjectLibrary.deepCloneUsingSerialization(behavior);
		FeatureBehaviorInProgress inProgress = new FeatureBehaviorInProgress(caster, behavior.getName(), "Apply "+behavior.getType(), toUse, app.accessRole());
		inProgress.setSourcePool(source);
		return inProgress;
	}

	public abstract void calculate(FeatureBehaviorInProgress inProgress);
	
	public abstract void recalculate(FeatureBehaviorInProgress inProgress);

	public abstract void recalculate(FeatureBehaviorInProgress inProgress, AbstractCreatureInPlay controlledByCreature);




}
