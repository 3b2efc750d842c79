package com.calsatro.d20.common.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

/**
 * Plays the game's sounds: each sound id is a short chime of its own pitch.
 */
public final class SoundPlayer {
	private static final Logger lg = Logger.getLogger(SoundPlayer.class);
	private static final float RATE = 22050f;
	private static final int MILLIS = 250;

	/**
	 * Plays on its own thread; without a sound device the sound is only logged.
	 */
	public void play(byte soundID) {
		Thread t = new Thread(() -> playNow(soundID), "SoundPlayer");
		t.setDaemon(true);
		t.start();
	}

	private static void playNow(byte soundID) {
		double hz = 220 * Math.pow(2, (soundID & 0x3F) / 12.0);
		byte[] samples = new byte[(int) (RATE * MILLIS / 1000)];
		for (int i = 0; i < samples.length; i++) {
			double fade = 1 - (double) i / samples.length;
			samples[i] = (byte) (100 * fade * Math.sin(2 * Math.PI * hz * i / RATE));
		}
		AudioFormat format = new AudioFormat(RATE, 8, 1, true, false);
		try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
			line.open(format);
			line.start();
			line.write(samples, 0, samples.length);
			line.drain();
		} catch (LineUnavailableException | IllegalArgumentException e) {
			lg.info("No sound device for sound " + soundID);
		}
	}
}
