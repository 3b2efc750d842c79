package com.calsatro.transport.activity;

/** Told when a call to a client starts (busy) and ends (idle); the source is the client's key. */
public interface ActivityListener {
	void observedActivityStateChanged(Object source, boolean busy);
}
