/*
 * Wraps each call to the judge in a RemoteStatement that carries the method name, its declared
 * parameter types and its arguments. Each one runs through the inherited invokeServerMethod with
 * the same TIMEOUT. Calls that return data, and the move, marker and template calls, pass both
 * transport and remote exceptions to their callers. The request calls go through send, which turns
 * a remote failure into a TransportException. createMapPing is the only call that swallows its
 * failures.
 */
package com.calsatro.d20.pc.transport;

import com.calsatro.d20.common.map.MapMarker;

import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.transport.RemoteStatement;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.transport.client.ClientToServerStub;
import com.calsatro.transport.client.TransportClient;
import com.calsatro.transport.exceptions.TransportException;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * The calls a player makes on the judge; the judge's BridgeFromPC receives them.
 */
public class DMStubOnPC extends ClientToServerStub {
	private static final Logger lg = Logger.getLogger(DMStubOnPC.class);
	/**
	 * One wait limit for every call in this class, so changing it changes how long any request may
	 * block.
	 */
	private static final int TIMEOUT = 20000;

	public DMStubOnPC(TransportClient client) {
		super(client);
	}

	public CampaignDefinition accessCampaign() throws TransportException, InvocationTargetException {
		// Empty type and argument arrays name the judge's no-argument method; the reply is cast
		// unchecked, so a reply of the wrong type fails here with a ClassCastException.
		return (CampaignDefinition) invokeServerMethod(new RemoteStatement("accessCampaign", new Class[] {}, new Object[] {}), TIMEOUT);
	}

	/**
	 * @return the judge's library data, or null when the hash shows the player's is current
	 */
	public FeatureLibraryCommonData requestForCommonDataUpdate(long hash) throws TransportException, InvocationTargetException {
		// Declares the primitive long.class, while the request calls declare Long.class for their
		// long arguments; in both cases the value is boxed when it goes into the argument array.
		return (FeatureLibraryCommonData) invokeServerMethod(new RemoteStatement("requestForCommonDataUpdate", new Class[] { long.class }, new Object[] { hash }), TIMEOUT);
	}

	/**
	 * Sends the ping; a failure is only logged, the player's own ping has already shown.
	 */
	public void createMapPing(Point2D.Double pos, Color color) {
		try {
			// The reply is discarded; only whether the call threw matters here.
			invokeServerMethod(new RemoteStatement("createMapPing", new Class[] { Point2D.Double.class, Color.class }, new Object[] { pos, color }), TIMEOUT);
		} catch (TransportException | InvocationTargetException e) {
			lg.warn("Failed to send the ping", e);
		}
	}

	public void moveCreature(Long uin, Point to) throws TransportException, InvocationTargetException {
		// Unlike the request calls, a failure on the judge comes back to the caller as an
		// InvocationTargetException.
		invokeServerMethod(new RemoteStatement("moveCreature", new Class[] { Long.class, Point.class }, new Object[] { uin, to }), TIMEOUT);
	}

	public void skillRequested(long uin, GenericSkill skill) throws TransportException {
		// The primitive uin is autoboxed into the Object array, which matches the declared
		// Long.class.
		send("skillRequested", new Class[] { Long.class, GenericSkill.class }, new Object[] { uin, skill });
	}

	public void checkRequested(long uin, D20Check check) throws TransportException {
		send("checkRequested", new Class[] { Long.class, D20Check.class }, new Object[] { uin, check });
	}

	public void attackRequested(DeclaredCreatureAttack attack) throws TransportException {
		send("attackRequested", new Class[] { DeclaredCreatureAttack.class }, new Object[] { attack });
	}

	public void talkRequested(long uin, String text) throws TransportException {
		send("talkRequested", new Class[] { Long.class, String.class }, new Object[] { uin, text });
	}

	public void actionRequested(long uin, String action) throws TransportException {
		send("actionRequested", new Class[] { Long.class, String.class }, new Object[] { uin, action });
	}

	public void spellRequested(long uin, SpellBeingCast spell) throws TransportException {
		send("spellRequested", new Class[] { Long.class, SpellBeingCast.class }, new Object[] { uin, spell });
	}

	/**
	 * Sends a use of a feature, as the player decided it, for the judge to review and apply.
	 */
	public void featureRequested(com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress inProgress) throws TransportException {
		send("featureRequested", new Class[] { com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress.class }, new Object[] { inProgress });
	}

	public void rotateRequested(long uin, int facing) throws TransportException {
		// The facing is autoboxed in the same way, which matches the declared Integer.class.
		send("rotateRequested", new Class[] { Long.class, Integer.class }, new Object[] { uin, facing });
	}

	/**
	 * Sends the player's edit of a creature to the judge for review.
	 */
	public void submitCreature(long uin, AbstractCreatureInPlay creature) throws TransportException {
		send("submitCreature", new Class[] { Long.class, AbstractCreatureInPlay.class }, new Object[] { uin, creature });
	}

	/**
	 * A failure on the judge's side comes back as a TransportException.
	 */
	private void send(String method, Class<?>[] types, Object[] args) throws TransportException {
		try {
			// Any reply is dropped, so send suits only calls whose result the player does not use.
			invokeServerMethod(new RemoteStatement(method, types, args), TIMEOUT);
		} catch (InvocationTargetException e) {
			// Keeps only the judge's cause and puts the method name in the message, so a caller
			// can tell which request failed without unwrapping twice.
			throw new TransportException(method + " failed on the judge", e.getCause());
		}

	}

	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws TransportException, InvocationTargetException {
		invokeServerMethod(new RemoteStatement("modifyMapMarker", new Class[] { MapMarker.MarkerKey.class, MapMarker.class }, new Object[] { key, marker }), TIMEOUT);
	}

	@SuppressWarnings("unchecked")
	public java.util.Collection<com.calsatro.res.server.RESEntity> fetchListing(String category) throws TransportException, InvocationTargetException {
		// Erasure means this cast checks only that the reply is a Collection; an element of
		// another type fails later, when it is read.
		return (java.util.Collection<com.calsatro.res.server.RESEntity>) invokeServerMethod(new RemoteStatement("fetchListing", new Class[] { String.class }, new Object[] { category }), TIMEOUT);
	}

	public void requestTemplate(com.calsatro.d20.common.map.template.MapTemplate template, boolean delete) throws TransportException, InvocationTargetException {
		// The delete flag is boxed to Boolean, which matches the declared Boolean.class.
		invokeServerMethod(new RemoteStatement("requestTemplate", new Class[] { com.calsatro.d20.common.map.template.MapTemplate.class, Boolean.class }, new Object[] { template, delete }), TIMEOUT);
	}

	public byte[] fetchRawEntityData(String category, short id) throws TransportException, InvocationTargetException {
		// The id is boxed to Short, which matches the declared type; the bytes are returned as the
		// judge sent them.
		return (byte[]) invokeServerMethod(new RemoteStatement("fetchRawEntityData", new Class[] { String.class, Short.class }, new Object[] { category, id }), TIMEOUT);
	}
}
