package com.calsatro.transport.activity;

/** An ActivityListener that ignores everything; extend it and override what you need. */
public abstract class ActivityAdapter implements ActivityListener {
	@Override
	public void observedActivityStateChanged(Object source, boolean busy) {
	}
}
