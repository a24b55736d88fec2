/*
 * Lets callers supply a TimerListener whose callbacks are all ignored, as both guide activities
 * do.
 */
package com.bravinex.herotalkies.epg.timer;

/** Listener that does nothing. */
public class SilentTimerListener implements TimerListener {

	@Override
	public void onMessage(String message) {}

	@Override
	public void onComplete() {}

	@Override
	public void onTick(long totalElapsedTime) {}

}
