package com.calsatro.d20.common.map;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.function.Function;

/**
 * Defines {@link Function} flavor for testing
 * {@link GenericMapObject mobs}. <BR>
 * <BR>
 * When passed a {@link GenericMapObject mob}, the filter returns
 * {@link Boolean#TRUE} if the mob matches and {@link Boolean#FALSE} otherwise.
 */
public interface MobFilter extends Function<GenericMapObject, Boolean> {


	/**
	 * Accepts every mob without looking at it.
	 */
	public static final MobFilter NONE = mob -> Boolean.TRUE;

	/**
	 * Matches only mobs that are AbstractCreatureInPlay instances.
	 */
	public static final MobFilter CREATURE = mob -> mob instanceof AbstractCreatureInPlay;

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link Light light} is specifically owned by the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter ownedLight(final Light light) {
		return mob -> {
			// Matches by identity, so an equal but separate Light does not match. getLights must
			// not return null.
			for(Light l : mob.getLights())
				if(light == l)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link Light light} is explicitly tethered to the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter tetheredLight(final Light light) {
		return mob -> {
			// The tethers are checked by identity rather than equals.
			for(Tethered t : mob.getTethers())
				if(light == t)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link MapMarker marker} is specifically owned by the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter ownedMarker(final MapMarker marker) {
		return mob -> {
			// Identity match, the same as ownedLight. getMarkers must not return null.
			for(MapMarker m : mob.getMarkers())
				if(marker == m)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link MapMarker marker} is explicitly tethered to the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter tetheredMarker(final MapMarker marker) {
		return mob -> {
			for(Tethered t : mob.getTethers())
				if(marker == t)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link MapTemplate template} is specifically owned by the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter ownedTemplate(final MapTemplate template) {
		return mob -> {
			// Identity match. getTemplates must not return null.
			for(MapTemplate t : mob.getTemplates())
				if(template == t)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}

	/**
	 * Returns a {@link MobFilter} matching only when the
	 * {@link MapTemplate template} is explicitly tethered to the
	 * {@link GenericMapObject mob} being checked
	 */
	public static MobFilter tetheredTemplate(final MapTemplate template) {
		return mob -> {
			for(Tethered t : mob.getTethers())
				if(template == t)
					return Boolean.TRUE;

			return Boolean.FALSE;
		};
	}
}
