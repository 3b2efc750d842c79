/*
 * Debits the pool that paid for a feature once its behavior first executes, unless the spell data
 * says to skip cost debiting. A child feature debits its parent pool only when its settings allow
 * it. Otherwise the source pool is matched to the caster's live pool by id, getting a fresh id
 * first if it has none, and is charged through useFeature. A consumable source pool that ends up
 * exhausted is rested unless the caster's trigger manager consumes its source link.
 */
package com.ralvavia.temp_extraction.plugin.handler.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.UUID;

public class PoolHandler extends BasicFeatureEffectHandler {

    @Override
    public void init(AbstractApp app) {
        super.init(app);
        compatibleGameSystems.add("ALL");
        compatibleFeatureTypes.add("ALL");
        compatibleModifyTargets.add("ALL");
        compatibleModifyGroups.add("ALL");
        // Registered as a USAGE handler under POOL_COUNTER, and compatible with everything through
        // "ALL".
        key = "POOL_COUNTER";
        handlerType = FeatureEffectHandler.HandlerType.USAGE;
    }

    @Override
    public void afterFirstExecution(FeatureBehaviorInProgress inProgress) {

        if (!inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isSkipCostDebiting()) {
            // Child feature data takes precedence: when it is present, the source pool is not
            // touched even if one is set.
            if (inProgress.getChildFeatureData() != null) {
                if (inProgress.getChildFeatureData().getSettings().isDebitParentPool()) {
                    inProgress.getChildFeatureData().getParentPool().debitPool(inProgress.getBehavior().getFeature());
                }
            } else if (inProgress.getSourcePool() != null) {
                AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());

                //give the matching pool an id when the source pool has none
                if (inProgress.getSourcePool().getId() == null) {
                    // Each equal pool that still lacks an id gets its own fresh UUID, and the
                    // source pool takes each one in turn. With several such pools, the source pool
                    // ends up sharing the id of the last.
                    for (Pool pool : caster.getTemplate().getCreaturePoolContainer().getAllPools()) {
                        if (pool.equals(inProgress.getSourcePool()) && pool.getId() == null) {
                            String uid = UUID.randomUUID().toString();
                            pool.setId(uid);
                            inProgress.getSourcePool().setId(uid);
                        }
                    }
                }

                String id = inProgress.getSourcePool().getId();
                if (id != null) {
                    // The charge lands on the container's pool found by that id, with the
                    // overcasting flag passed through. If no pool has the id, nothing is debited.
                    caster.getTemplate().getCreaturePoolContainer().directPoolFetch(id).
                            ifPresent(pool -> pool.useFeature(inProgress.getBehavior().getFeature(), inProgress.getBehavior().getFeatureUsage().getSpellDataHolder().isOvercasting()));
                }

                // Because && stops early, consumeTrigger is called only when the source pool is
                // both consumable and exhausted.
                if (inProgress.getSourcePool().isConsumable() && inProgress.getSourcePool().isExhausted() &&
                        (!caster.getTemplate().getFeatureTriggersManager().consumeTrigger(inProgress.getSourcePool().getSourceLink()))) {
                    //exhausted consumable pool whose trigger was not consumed
                    inProgress.getSourcePool().rest();
                }


            }

        }
    }


}
