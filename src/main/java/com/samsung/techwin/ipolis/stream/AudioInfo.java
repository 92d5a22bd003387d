/*
 * Wraps a native stAudioInfo record so Java playback code can read one audio packet, translating
 * the native channel and sample-format codes into android.media.AudioFormat constants that can be
 * passed straight to playback setup. A record is attached with setAudio, and every getter returns
 * -1 until one is set. getData copies the packet's samples into a byte buffer that this object
 * keeps, reallocating it only when the reported packet size changes.
 */
package com.samsung.techwin.ipolis.stream;

import android.media.AudioFormat;
import android.util.Log;

final public class AudioInfo {
	/**
	 * Stays null until setAudio is called, which is why each getter checks it first.
	 */
	private stAudioInfo audioInfo = null;
	/**
	 * Buffer reused across getData calls, with audioSize holding its current length; starting at 0
	 * means the first non-empty packet always allocates.
	 */
	private byte[] audioData = null;
	private int audioSize = 0;
	private static final String TAG = "AudioInfo";

	AudioInfo() {
	}

	void setAudio(stAudioInfo audio) {
		this.audioInfo = audio;
	}

	public int getSize() {
		return (audioInfo == null) ? -1 : audioInfo.getSize();
	}

	public int getStreamHandle() {
		return (audioInfo == null) ? -1 : audioInfo.getHandle();
	}

	public int getRate() {
		return (audioInfo == null) ? -1 : audioInfo.getRate();
	}

	/**
	 * CHANNEL_MONO = 4; CHANNEL_STEREO = 12
	 * 
	 * @return 4: mono, 12: stereo
	 */
	public int getChannels() {
		if (audioInfo == null)
			return -1;

		// A native count of 1 maps to CHANNEL_OUT_MONO (4) and 2 maps to CHANNEL_OUT_STEREO (12);
		// any other count is logged and gives 1.
		switch (audioInfo.getChannels()) {
		case 1:
			return AudioFormat.CHANNEL_OUT_MONO;
		case 2:
			return AudioFormat.CHANNEL_OUT_STEREO;
		default:
			Log.e(TAG, "[AudioInfo] Channel is not Mono and Stereo! Warning!");
			return 1;
		}
	}

	/**
	 * ENCODING_PCM_8BIT = 3; ENCODING_PCM_16BIT = 2;
	 * 
	 * @return 2: 16bit, 3: 8bit
	 */
	public int getFormat() {
		if (audioInfo == null)
			return -1;

		// Native code 0 maps to ENCODING_PCM_8BIT (3) and 1 maps to ENCODING_PCM_16BIT (2); any
		// other code is logged and gives 1.
		switch (audioInfo.getFmt()) {
		case 0:
			return AudioFormat.ENCODING_PCM_8BIT;
		case 1:
			return AudioFormat.ENCODING_PCM_16BIT;
		default:
			Log.e(TAG, "[AudioInfo] Encoding format is not 8, 16bit Warning!");
			return 1;
		}
	}

	public double getTimeStamp() {
		return (audioInfo == null) ? -1 : audioInfo.getTimeStamp();
	}

	public byte[] getData() {
		if (audioInfo != null) {
			// A size change, for example from 1024 to 2048, allocates a fresh 2048-byte array; an
			// unchanged size refills the previously returned array, so callers must finish with it
			// first.
			if (audioSize != audioInfo.getSize()) {
				audioSize = audioInfo.getSize();
				audioData = null;
				audioData = new byte[audioSize];

				Log.i(TAG, String.format("[AudioInfo] Audio Size[%d] : %d", audioInfo.getHandle(), audioSize));
			}

			audioInfo.getAudio(audioData, audioSize);

			return audioData;
		}

		return null;
	}
}
