/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It stands for a handset's sound
 * device, so it plays nothing. Only the members CowFarmCanvas calls.
 */
package com.nokia.mid.sound;

public class Sound {
	public Sound(byte[] data, int type) {
	}

	/**
	 * Ignores loops and plays nothing, whereas the Nokia UI API's Sound plays its data.
	 */
	public void play(int loops) {
	}

	public void stop() {
	}
}
