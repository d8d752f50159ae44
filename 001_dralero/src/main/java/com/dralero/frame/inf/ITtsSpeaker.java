/*
 * Declares text-to-speech speak with MODE_FLUSH or MODE_ADD queueing, plus a speaking query, stop
 * and shutdown.
 */
package com.dralero.frame.inf;

/**
 * 用于抽象文本转语音.
 * 
 * 
 */
public interface ITtsSpeaker {

	int MODE_FLUSH = 0;
	int MODE_ADD = 1;

	boolean isSpeaking();

	void speak(String text, int queueMode);

	void stop();

	void shutdown();
}
