package com.calsatro.lf;

/**
 * Keeps a message up long enough to be read: conclude() sleeps out what is left of the pause.
 */
public final class MinPause {
	private static final long SHORT_SENTENCE = 1500;

	private final long _until;

	private MinPause(long millis) {
		_until = System.currentTimeMillis() + millis;
	}

	public static MinPause shortSentence() {
		return new MinPause(SHORT_SENTENCE);
	}

	public void conclude() {
		long left = _until - System.currentTimeMillis();
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
