/*
 * Plays raw PCM through an Android AudioTrack in streaming mode and holds playback back until one
 * minimum buffer's worth of bytes has been queued. init creates the track, write queues frames and
 * starts playback once enough bytes are in, and stop releases the track and resets the counters.
 * After stop, only a new init makes the object usable again.
 */
package com.garmelin.ssm.common;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioDevice {
	private final static String TAG = "AudioDevice";
	private AudioTrack mAudioTrack = null;
	private int mWrittenBytes = 0;
	private int mBufferSizeInBytes = 0;
	private boolean mPlayed = false;
	
	public AudioDevice() {
	}
	
	public AudioDevice(int sampleRateInHz, int channelConfig, int audioEncoding) {
		init(sampleRateInHz, channelConfig, audioEncoding);
	}
	
	public void init(int sampleRateInHz, int channelConfig, int audioEncoding) {
		mBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioEncoding);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioEncoding,
				mBufferSizeInBytes, AudioTrack.MODE_STREAM);
	}
	
	public void stop() {
		Log.d(TAG, "[stop] Audio Stopping..");
		if (mAudioTrack != null) {
			mAudioTrack.flush();
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
			mWrittenBytes = 0;
			mBufferSizeInBytes = 0;
			mPlayed = false;
		}
		Log.d(TAG, "[stop] Audio Stopped");
	}
	
	public void write(byte[] audio_frame) {
		try {
			int iRet = 0;
			
			if(audio_frame == null) {
				Log.e(TAG, "[write] audioData is null. return.");
				return;
			} else {
				Log.e(TAG, "[write] audioData is : " + audio_frame);
			}
			
			// stop write 시점에 this 또는 mAudioTrack이 release 될 가능성이 있어 버퍼링 종료 시 stop 동작 시 stop이 완료되기 전에 
			// play 동작이 호출되는 case가 발생하고 play동작에서 java_lang_InvalidStateException예외가 발생함.
			// Java Exception 발생 예외 처리를 위해 try-catch 문을 이용함.
			if (!mPlayed && mWrittenBytes >= mBufferSizeInBytes) {
				mPlayed = true;
				mAudioTrack.play();
			}
			
			int length = audio_frame.length;
			iRet = mAudioTrack.write(audio_frame, 0, length);			
			
			if (iRet != length) {
				Log.w(TAG, "[write] Loss Bytes = "+ (length - iRet ));
			}
			// Only positive counts add to the prebuffer total. Zero and negative results fall
			// through to the error log.
			if (iRet > 0) {
				mWrittenBytes += iRet;
			} else {
				switch (iRet) {
					case AudioTrack.ERROR_BAD_VALUE :
						Log.e(TAG, "[write] Error : AudioTrack.ERROR_BAD_VALUE");
						break;
					case AudioTrack.ERROR_INVALID_OPERATION :
						Log.e(TAG, "[write] Error : AudioTrack.ERROR_INVALID_OPERATION");
						break;
					default :
						Log.e(TAG, "[write] Error : " + iRet);
						break;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "[write] Exception");
			Log.e(TAG, Log.getStackTraceString(e));
		}	
	}
}
