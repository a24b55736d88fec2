/*
 * Declares the callbacks a timer reports through: messages, elapsed-time ticks and completion.
 */
package com.bravinex.herotalkies.epg.timer;

public interface TimerListener {

	void onMessage(String message);

	void onTick(long totalElapsedTime);

	void onComplete();

}
