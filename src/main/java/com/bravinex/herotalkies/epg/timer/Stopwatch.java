package com.bravinex.herotalkies.epg.timer;

import android.os.SystemClock;

/**
 * Measures elapsed time with SystemClock.elapsedRealtime(), which is not changed by wall-clock
 * adjustments. A start time of -1 means stopped.
 */
public final class Stopwatch {

	/**
	 * Stores whether the stopwatch is running, and (if so) the elapsed real time when it was
	 * started.
	 */
	private long startTime = -1;

	/**
	 * Whether the stopwatch is currently running.
	 */
	public boolean isRunning() {
		// -1 is never a real start time, because elapsedRealtime() counts up from boot and is
		// never negative.
		return startTime != -1;
	}

	/**
	 * Starts the stopwatch, and remembers the elapsed real time.
	 */
	public void start() {
		// Calling this while already running restarts timing from now.
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Returns the number of milliseconds since the stopwatch was started (using
	 * SystemClock.elapsedRealtime()). If it is not running, returns -1.
	 */
	public long getElapsedMillis() {
		return isRunning() ? (SystemClock.elapsedRealtime() - startTime) : -1;
	}

	/**
	 * Stops the stopwatch, returning the number of milliseconds since it was started. If it was not
	 * running, returns -1.
	 */
	public long stop() {
		long millis = getElapsedMillis();
		// Reset after reading, so a second stop() returns -1.
		startTime = -1;
		return millis;
	}

}
