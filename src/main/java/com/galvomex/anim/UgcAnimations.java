/*
 * Builds view animations for a pop-up menu: a move that holds its end, a fade of the menu's views
 * with a turn of its button, and a grow-and-shrink pulse. Opening and closing share one routine
 * that differs only in direction.
 */
package com.galvomex.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** The animations of the order detail's menus. */
public class UgcAnimations {

	/** A move that stays at its end. */
	public static Animation getTranslateAnimation(float fromX, float toX, float fromY, float toY, long duration) {
		Animation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(duration);
		// Fill-after keeps the view drawn at the end point; its layout position and touch area
		// stay where they were.
		anim.setFillAfter(true);
		return anim;
	}

	/** Fades the menu's views in and turns the button a quarter. */
	public static void startOpenAnimation(RelativeLayout layout, ImageView bg, ImageView button, long duration) {
		showMenu(layout, bg, button, duration, true);
	}

	/** Fades the menu's views out and turns the button back. */
	public static void startCloseAnimation(RelativeLayout layout, ImageView bg, ImageView button, long duration) {
		showMenu(layout, bg, button, duration, false);
	}

	private static void showMenu(RelativeLayout layout, ImageView bg, ImageView button, long duration, boolean open) {
		fade(bg, duration, open);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// The background was faded just above and the button turns instead of fading, so both
			// are skipped here.
			if (child != bg && child != button)
				fade(child, duration, open);
		}
		// Turns about the button's centre, 0 to 45 degrees on opening and 45 back to 0 on closing;
		// fill-after holds the end angle.
		Animation turn = new RotateAnimation(open ? 0 : 45, open ? 45 : 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(duration);
		turn.setFillAfter(true);
		button.startAnimation(turn);
	}

	private static void fade(View view, long duration, boolean in) {
		Animation anim = new AlphaAnimation(in ? 0 : 1, in ? 1 : 0);
		anim.setDuration(duration);
		view.startAnimation(anim);
		// Visibility changes as the animation starts; a parent still draws a child that has a
		// running animation, so a fade-out plays before the view disappears.
		view.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
	}

	/** A short grow and shrink back, for a tapped menu item. */
	public static Animation clickAnimation(long duration) {
		Animation anim = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		// One reversed repeat makes the pulse last twice duration: 150 gives 150 ms growing to 1.2
		// times and 150 ms back.
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		return anim;
	}
}
