/*
 * An ImageButton that, after a handled click, plays a sound chosen by a name string and vibrates
 * briefly, each only if the application's settings allow it. The name comes from a styled
 * attribute when the button is inflated from a layout, and stays at default otherwise. Sound and
 * vibration settings are read from VieraRemoteApplication on every click, so setting changes take
 * effect on the next press. Sounds play through SoundEffects, which
 * VieraRemoteApplication.onCreate loads.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.resources.ResStyleables;

public class EffectImageButton extends ImageButton {
	
	/**
	 * A button made in code plays the default sound; one from a layout plays its effect attribute.
	 */
	private String effectName = "default";
	/**
	 * Stays null in the layout constructor while in edit mode, as in a layout preview, where no
	 * system service is fetched.
	 */
	private Vibrator vibrator = null;
	
	public EffectImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The effect name is attribute index 0 of ResStyleables.effectAttrs.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResStyleables.effectAttrs);
		effectName = styledAttributes.getString(0);
		styledAttributes.recycle();
		if (!isInEditMode()) {
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	public EffectImageButton(Context context) {
		super(context);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Unlike the two-argument form, this constructor does not read attrs for the effect, so
	 * effectName stays default.
	 */
	public EffectImageButton(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public boolean performClick() {
		// View.performClick returns true only when a click listener ran, so a button with no
		// listener makes no sound or vibration and returns false.
		if(super.performClick()) {
			int sound = SoundEffects.BUTTON_01;
			// Maps the name to a sound: default gives BUTTON_01, while both button and button_01
			// give BUTTON, so button_01 does not pick BUTTON_01.
			if(this.effectName.equals("default")){
				sound = SoundEffects.BUTTON_01;
			} else if(this.effectName.equals("button")) {
				sound = SoundEffects.BUTTON;
			} else if(this.effectName.equals("button_01")) {
				sound = SoundEffects.BUTTON;
			} else if(this.effectName.equals("channel_down")) {
				sound = SoundEffects.CHANNEL_DOWN;
			} else if(this.effectName.equals("channel_up")) {
				sound = SoundEffects.CHANNEL_UP;
			} else if(this.effectName.equals("sursol_1")) {
				sound = SoundEffects.CURSOR_1;
			} else if(this.effectName.equals("input")) {
				sound = SoundEffects.INPUT;
			} else if(this.effectName.equals("vol_down")) {
				sound = SoundEffects.VOL_DOWN;
			} else if(this.effectName.equals("vol_up")) {
				sound = SoundEffects.VOL_UP;
			} else {
				// An unrecognised name still reports the click as handled but skips both sound and
				// vibration.
				return true;
			}
			
			// The context must be an Activity whose application is VieraRemoteApplication; any
			// other host makes these casts throw ClassCastException.
			boolean soundEnabled = ((VieraRemoteApplication)(((Activity)super.getContext()).getApplication())).isSoundEnabled();
			if(soundEnabled) {
				SoundEffects.playSound(sound);
			}
			
			boolean vibEnabled = ((VieraRemoteApplication)(((Activity)super.getContext()).getApplication())).isVibrationEnabled();
			if(vibEnabled) {
				// Vibrates for 30 milliseconds.
				vibrator.vibrate(30);
			}
			return true;
		}
		return false;
	}
}
