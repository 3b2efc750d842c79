/*
 * Checks, on one FeatureEffect changed step by step, how getFullDescription writes the amount
 * between action type and target: the public expression in parentheses when set, else the
 * processed expression, else a number, with + for healing and - otherwise.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The text an effect shows for its amount: the expression, else the processed expression, else the value.
 */
class FeatureEffectTest {
	@Test
	void descriptionShowsTheAmountWhicheverFormItTakes() {
		FeatureEffect effect = new FeatureEffect();
		effect.setModifyGroup("HP");
		effect.setModifyTarget("HP");
		effect.setActionType("Fire");
		effect.setActionValue(new ValueOrExpression(5));
		assertEquals("Fire -5 HP", effect.getFullDescription(false));

		// With true, the calculated value 7 is shown in place of the action value 5, which is
		// still set.
		effect.setCalculatedActionValue(7);
		assertEquals("Fire -7 HP", effect.getFullDescription(true));

		effect.setProcessedExpression("9");
		assertEquals("Fire -9 HP", effect.getFullDescription(true));

		effect.setPublicExpression("2d6+3");
		effect.setHealing(true);
		assertEquals("Fire +(2d6+3) HP", effect.getFullDescription(true));

		effect.setPublicExpression("1d6-1");
		effect.setHealing(false);
		assertEquals("Fire -(1d6-1) HP", effect.getFullDescription(true), "the sign takes the whole difference");
	}
}
