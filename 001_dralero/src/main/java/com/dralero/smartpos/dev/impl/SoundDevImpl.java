/*
 * Plays short sounds through an Android SoundPool that allows up to 4 simultaneous music streams.
 * addSound must register an id before playSound uses it, and playback volume follows the current
 * music-stream volume.
 */
package com.dralero.smartpos.dev.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.ISoundDev;

import java.util.HashMap;

/**
 * 音频播放设备
 */
class SoundDevImpl extends BaseDevImpl implements ISoundDev{
	
    private static final Loger logger = Loger.getLogger(SoundDevImpl.class);
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIdMap;
	private AudioManager audioManager;
	private Context context;
	//指定id的声音的播放流的id
	private int streamId = 0;
	
	public SoundDevImpl(Context ctx){
		this.context = ctx;
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 5);
		this.soundIdMap = new HashMap<Integer, Integer>();
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public synchronized void addSound(int id, int resid) {
		
		// Loading is asynchronous, and a repeated id replaces its earlier mapping.
		int soundId =  soundPool.load(context, resid, 1);
		soundIdMap.put(id, soundId);								
	}

	@Override
	public synchronized int playSound(int id) {
		//get current and max volume
		float audioMaxVolumn =audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		//volume rate
		float volumnRate = volumnCurrent / audioMaxVolumn;
		
		// For example, a current volume of 6 out of a maximum of 15 gives 0.4 on both channels,
		// played at priority 1 with no loop and normal rate. An id that was never added gives null
		// from the map, and unboxing it throws NullPointerException.
		this.streamId = soundPool.play(soundIdMap.get(id), volumnRate, volumnRate, 1, 0, 1f);
		
		return this.streamId;
	}
	
}
