package com.calsatro.d20.pc.transport;

import com.calsatro.d20.common.CampaignDefinition;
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
	private static final int TIMEOUT = 20000;

	public DMStubOnPC(TransportClient client) {
		super(client);
	}

	public CampaignDefinition accessCampaign() throws TransportException, InvocationTargetException {
		return (CampaignDefinition) invokeServerMethod(new RemoteStatement("accessCampaign", new Class[] {}, new Object[] {}), TIMEOUT);
	}

	/**
	 * @return the judge's library data, or null when the hash shows the player's is current
	 */
	public FeatureLibraryCommonData requestForCommonDataUpdate(long hash) throws TransportException, InvocationTargetException {
		return (FeatureLibraryCommonData) invokeServerMethod(new RemoteStatement("requestForCommonDataUpdate", new Class[] { long.class }, new Object[] { hash }), TIMEOUT);
	}

	/**
	 * Sends the ping; a failure is only logged, the player's own ping has already shown.
	 */
	public void createMapPing(Point2D.Double pos, Color color) {
		try {
			invokeServerMethod(new RemoteStatement("createMapPing", new Class[] { Point2D.Double.class, Color.class }, new Object[] { pos, color }), TIMEOUT);
		} catch (TransportException | InvocationTargetException e) {
			lg.warn("Failed to send the ping", e);
		}
	}

	public void moveCreature(Long uin, Point to) throws TransportException, InvocationTargetException {
		invokeServerMethod(new RemoteStatement("moveCreature", new Class[] { Long.class, Point.class }, new Object[] { uin, to }), TIMEOUT);
	}

	public byte[] fetchRawEntityData(String category, short id) throws TransportException, InvocationTargetException {
		return (byte[]) invokeServerMethod(new RemoteStatement("fetchRawEntityData", new Class[] { String.class, Short.class }, new Object[] { category, id }), TIMEOUT);
	}
}
