package com.calsatro.d20.common.rest.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * When each creature last changed, so clients polling for changes get only what is new.
 */
public final class CreatureChangesStorage {
	private static final CreatureChangesStorage INSTANCE = new CreatureChangesStorage();

	private final Map<Long, Long> _modified = new ConcurrentHashMap<>();

	private CreatureChangesStorage() {
	}

	public static CreatureChangesStorage getInstance() {
		return INSTANCE;
	}

	public void logModification(long uin) {
		_modified.put(uin, System.currentTimeMillis());
	}
}
