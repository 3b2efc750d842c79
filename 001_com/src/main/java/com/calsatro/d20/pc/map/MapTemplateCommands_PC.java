package com.calsatro.d20.pc.map;

import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * The player's template commands: the judge is asked to place or delete the template, and the map
 * the judge sends shows the answer. A player may delete only his own templates.
 */
public final class MapTemplateCommands_PC extends MapTemplateCommands {
	private static final Logger lg = Logger.getLogger(MapTemplateCommands_PC.class);

	private final PC _pc;

	public MapTemplateCommands_PC(PC pc) {
		_pc = pc;
	}

	@Override
	public boolean isActionable(MapTemplate template) {
		return null != _pc.accessUsername() && _pc.accessUsername().equals(template.getOwner());
	}

	@Override
	public void createTemplate(MapTemplate template, boolean silent) {
		template.setOwner(_pc.accessUsername());
		request(template, false);
	}

	@Override
	public void deleteTemplate(MapTemplate template) {
		request(template, true);
	}

	private void request(MapTemplate template, boolean delete) {
		new Thread(() -> {
			try {
				_pc.accessStub().requestTemplate(template, delete);
			} catch (TransportException | InvocationTargetException e) {
				lg.warn("Failed to ask the Judge about " + template, e);
			}
		}, "RequestTemplate").start();
	}
}
