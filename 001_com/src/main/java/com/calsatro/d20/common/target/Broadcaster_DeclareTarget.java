/*
 * Keeps the listeners in a copy-on-write list, so each broadcast loops over the list as it was
 * when the broadcast began. A listener added or removed during a broadcast does not disturb that
 * loop.
 */
package com.calsatro.d20.common.target;

import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the declared targets and placed templates on to the listeners, in the order they came.
 */
public class Broadcaster_DeclareTarget {
	private final CopyOnWriteArrayList<DeclareTargetListener> _listeners = new CopyOnWriteArrayList<>();

	public void addListener(DeclareTargetListener listener) {
		// addIfAbsent keeps each listener only once, so adding it a second time does not make it
		// hear every event twice.
		_listeners.addIfAbsent(listener);
	}

	public void removeListener(DeclareTargetListener listener) {
		_listeners.remove(listener);
	}

	public void broadcastDeclareTarget(Target_Abstract target) {
		for (DeclareTargetListener listener : _listeners)
			listener.recognizeDeclareTarget(target);
	}

	public void broadcastTemplatePlaced(MapTemplate template) {
		for (DeclareTargetListener listener : _listeners)
			listener.recognizeTemplatePlaced(template);
	}
}
