/*
 * Keeps one media Player per sound slot, and the slot number indexes the parallel arrays given to
 * the constructor. A slot must be loaded, which creates, realizes and prefetches its player,
 * before play, stop or unload can act on it; every slot operation skips disabled slots. play
 * records the slot and loop count it started, and replay reuses them. Errors are caught and logged
 * rather than thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	/**
	 * Position in this array is the value that mimeIndexForExtension returns and mimeTypeIndices
	 * holds: 0 for WAV, 1 for MIDI.
	 */
	private static final String[] mimeTypes = { "audio/x-wav",
			"audio/midi" };

	private String[] resourcePaths;

	private int[] mimeTypeIndices;

	private boolean[] enabled;

	private int count;

	/**
	 * A slot's player is null until load succeeds for it, and again after unload.
	 */
	private Player[] players;

	/**
	 * Slot last started by play; -1 until then.
	 */
	private int currentIndex;

	private int loopCount;

	/**
	 * The arrays are kept by reference, not copied; mimeTypeIndices and enabled need at least
	 * resourcePaths.length elements.
	 */
	public SoundPlayer(String[] resourcePaths, int[] mimeTypeIndices, boolean[] enabled) {
		this.resourcePaths = resourcePaths;
		this.mimeTypeIndices = mimeTypeIndices;
		this.enabled = enabled;

		count = this.resourcePaths.length;
		players = new Player[count];

		currentIndex = -1;
		loopCount = 0;
	}

	public final boolean load(int index) {
		try {
			if (!enabled[index]) {
				return false;
			}

			// Reloading a slot closes its old player first, so each slot holds at most one player.
			if (players[index] != null) {
				unload(index);
			}

			InputStream inputStream = getClass().getResourceAsStream(resourcePaths[index]);
			players[index] = Manager.createPlayer(inputStream, mimeTypes[mimeTypeIndices[index]]);
			players[index].realize();
			players[index].prefetch();

			return true;
		} catch (Exception e) {
			Log.log(new StringBuffer().append("Player::load(").append(index).append(") : ").append(e).toString());
		}

		return false;
	}

	public final void play(int index, int loops) {
		try {
			if (enabled[index]) {
				// A player that is already running is left alone, so repeated calls neither
				// restart it nor change its loop count.
				if (players[index].getState() == Player.STARTED) {
					return;
				}

				int loopCountToUse;
				// MMAPI rejects a loop count of 0, so 0 is treated as playing once; -1 loops
				// indefinitely.
				if (loops == 0) {
					loopCountToUse = 1;
				} else {
					loopCountToUse = loops;
				}

				players[index].setLoopCount(loopCountToUse);
				players[index].start();
				currentIndex = index;
				loopCount = loopCountToUse;
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("Player::play(").append(index).append(") : ").append(e).toString());
		}
	}

	public final void stop(int index) {
		try {
			if (enabled[index]) {
				players[index].stop();
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("Player::stop(").append(index).append(") : ").append(e).toString());
		}
	}

	public final void stopAll() {
		for (int i = 0; i < count; ++i) {
			if (enabled[i] && players[i] != null) {
				stop(i);
			}
		}
	}

	public final void unload(int index) {
		try {
			if (enabled[index]) {
				stop(index);
				players[index].close();
				players[index] = null;
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("Player::clear(").append(index).append(") : ").append(e).toString());
		}
	}

	public final void loadAll() {
		for (int i = 0; i < count; ++i) {
			load(i);
		}
	}

	/**
	 * Only the exact lowercase extensions, without a dot, match; the -1 returned for anything else
	 * makes load fail on the mimeTypes lookup.
	 */
	public static final int mimeIndexForExtension(String str) {
		if ("wav".equals(str)) {
			return 0;
		} else if ("mid".equals(str)) {
			return 1;
		}

		return -1;
	}

	/**
	 * Before any play, currentIndex is -1, and the resulting exception is logged by play.
	 */
	public final void replay() {
		play(currentIndex, loopCount);
	}
}
