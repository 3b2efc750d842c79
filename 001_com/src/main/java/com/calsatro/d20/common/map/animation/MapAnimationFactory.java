/*
 * Builds map animations and hands them to the DM for playback. An attack animation runs for 5000.
 * HP-change numbers run for 8000, and only when the map view has numeric damage display turned on.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;

import java.util.HashMap;
import java.util.Map;

public class MapAnimationFactory {

	private MapAnimationFactory(){}
	
	public static void playAttack(DM dm, DeclaredCreatureAttack attack, boolean isHit) {
		MapAnimation_Attack animation = new MapAnimation_Attack( attack, isHit );
		
		dm.playMapAnimation( animation, 5000, true);
	}
	
	public static void playHPDeltas(DM dm, Map mapHPDeltaDue) {
		int duration = 8000;
		
		if( dm.accessMapView().showDamageNumeric() ) {
			MapAnimation animation = new MapAnimation_HPDeltaDue( mapHPDeltaDue, duration );
			dm.playMapAnimation( animation, duration, true );
		}
	}
	
	public static void playHPDelta(DM dm, long ctrUIN, int delta) {
		Map due = new HashMap();
		// The map is keyed by the boxed creature UIN, so a single change reuses the batch path.
		due.put( new Long( ctrUIN ), new EffectImpactHPDeltaDue( delta ) );
		
		playHPDeltas(dm, due);
	}
}
