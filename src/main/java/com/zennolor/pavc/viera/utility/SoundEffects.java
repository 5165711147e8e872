package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zennolor.pavc.viera.nrc.R;

/*
<SoundEffects>
Provides a sound class

Details:  Utility class for sound in the application.
ID numbers provided for the sounds that need to be played.  To play sound,
call the static playSound method with the ID number of the sound desired.
Ensure that the SoundPool is loaded by calling loadSounds before playing.
*/

public final class SoundEffects {
	private static int[] soundIds = null;
	private static SoundPool soundPool = null;
	
	// Sound parameters
	private static float leftVolume = 1;
	private static float rightVolume = 1;
	private static int srcQuality = 0;
	private static int priority = 0;
	/**
	 * loop 0 plays a sound once, and rate 1.0 plays it at normal speed.
	 */
	private static int loop = 0;
	private static float rate = 1.0f;
	
	/**
	 * These IDs index soundIds and must stay within 0..MAX_SOUNDS-1.
	 */
	public static int BUTTON_01 = 0;
	public static int CURSOR_1 = 1;
	public static int VOL_DOWN = 2;
	public static int VOL_UP = 3;
	public static int CHANNEL_DOWN = 4;
	public static int CHANNEL_UP = 5;
	public static int INPUT = 6;
	public static int BUTTON = 7;
	public static int MODE_TRANSITION = 8;	
	public static int SHAKE = 9;	
	
	/**
	 * Sizes both the ID table and the pool's number of simultaneous streams.
	 */
	private static int MAX_SOUNDS = 10;
	
// <playSound>
// Description:
// Plays the given ID number sound
// Parameters:
// id = ID number of sound to play
// Return:
// None
// Notes:
// Make sure SoundPool is loaded before using this method
// </playSound>
	public static void playSound(final int id) {
		// Before loadSounds this does nothing. An id outside 0..9 throws
		// ArrayIndexOutOfBoundsException.
		if (soundPool == null || soundIds == null) {
			// Skip
		} else {
			// SoundPool loads samples asynchronously, so a call made right after loadSounds may
			// produce no sound.
			soundPool.play(soundIds[id], leftVolume, rightVolume, priority, loop, rate);
		}
	}
	
// <loadSounds>
// Description:
// Prepares the sounds for use
// Parameters:
// context = application context
// Return:
// None
// Notes:
// Must call this before playSound
// </loadSounds>
	public static void loadSounds(final Context context) {
		// Each call releases the previous pool, then replaces both the pool and the ID table.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(MAX_SOUNDS, AudioManager.STREAM_MUSIC, srcQuality);
		soundIds = new int[MAX_SOUNDS];
		soundIds[BUTTON_01] = soundPool.load(context, R.raw.button_01, priority);
		soundIds[CURSOR_1] = soundPool.load(context, R.raw.cursol_1, priority);
		soundIds[VOL_DOWN] = soundPool.load(context, R.raw.vol_down, priority);
		soundIds[VOL_UP] = soundPool.load(context, R.raw.vol_up, priority);
		soundIds[CHANNEL_DOWN] = soundPool.load(context, R.raw.channel_down, priority);
		soundIds[CHANNEL_UP] = soundPool.load(context, R.raw.channel_up, priority);
		soundIds[INPUT] = soundPool.load(context, R.raw.input, priority);
		soundIds[BUTTON] = soundPool.load(context, R.raw.button, priority);
		soundIds[MODE_TRANSITION] = soundPool.load(context, R.raw.remote_control_mode_transition, priority);
		soundIds[SHAKE] = soundPool.load(context, R.raw.shake, priority);
	}
}
