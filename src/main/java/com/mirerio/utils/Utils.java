/*
 * Lazily created singleton wrapping one TextToSpeech engine: initTTS creates the engine and sets
 * Chinese once it reports success, and speak replaces any queued speech with new text.
 */
package com.mirerio.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报
 */
public class Utils {

	private static Utils instance;
	private TextToSpeech tts;

	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initTTS(Context context) {
		// Later calls keep the first engine and ignore their context.
		if (tts != null) {
			return;
		}
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.CHINESE);
				}
			}
		});
	}

	/** 播报指令 */
	public void speak(String text) {
		// Text passed before initTTS has run is dropped.
		if (tts != null) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
}
