/*
 * Plays a sound file once or on loop through one static MediaPlayer shared by all instances. Each
 * play stops and releases the previous player first, and completion or a failure releases it too.
 */
package com.taldalin.hybrid.android.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.taldalin.hybrid.util.LogUtil;

/**
 * 语音提示播放器：播放同步下来的声音文件，一次或循环，直到stop。所有实例共用一个MediaPlayer，新提示结束正在播放的提示。
 */
public class Player {

	private static MediaPlayer mediaPlayer = null;

	public void playByPathOnce(Context context, String path) {
		play(path, false);
	}

	public void playByPath(Context context, String path) {
		play(path, true);
	}

	private void play(String path, boolean looping) {
		stop();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion fires only for non-looping playback, so a one-shot prompt frees
					// its player when it ends.
					stop();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			LogUtil.e("Player", "播放" + path + "失败:" + e.getMessage());
			stop();
		}
	}

	public void stop() {
		if(mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 未准备好的播放器不能stop，直接释放
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
