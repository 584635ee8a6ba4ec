/*
 * Moves the programs block (R.id.programs_bloc inside itemView) between screen positions when its
 * owner is clicked, and records the new position in shared Consts fields. The constructor reads
 * the display size once. Each onClick rewrites the block's RelativeLayout rules, plays a 500 ms
 * horizontal slide of one screen width, and applies the edited params only when the slide ends.
 * The name "lifezone" toggles between the left and right edges, while other names step one
 * position toward the side given at construction.
 */
package com.torvirix.delta.utils;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;

public class DragDetector implements View.OnClickListener {
	private String name = null;
	private View itemView;
	/**
	 * Display size in pixels, read once in the constructor and not refreshed afterwards.
	 */
	private Point size;
	/**
	 * Direction multiplier for the lifezone slide: -1 for left, 1 for right.
	 */
	private int sides = -1;
	private String side;
	
	public DragDetector (String side, View itemView, String name) {
		Display display = Consts.PARENT_ACTIVITY.getWindowManager().getDefaultDisplay();
		this.name = name;
		this.side = side;
		this.itemView = itemView;
		this.size = new Point();
		display.getSize(size);
	}
	
	public void onClick(View v) {
		final LinearLayout button = (LinearLayout) this.itemView.findViewById(R.id.programs_bloc);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
		
		// Consts.check is written on every click and is true only for the detector named
		// "programs".
		if (name == "programs") {
			Consts.check = true;
		} else {
			Consts.check = false;
		}

		if (name == "lifezone") {
			// RelativeLayout stores an enabled anchor rule as -1, so != -1 means the block is not
			// aligned left. In that case it moves left, otherwise right, which makes each click a
			// toggle.
			if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != -1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , 0);
				sides = -1;
				Consts.LIFEZONE_GRAVITY = Consts.GRAVITY.LEFT;
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT , 0);
				sides = 1;
				Consts.LIFEZONE_GRAVITY = Consts.GRAVITY.RIGHT;
			}
			// On a screen 1080 px wide the slide ends at -1080 (left) or 1080 (right).
			TranslateAnimation anim = new TranslateAnimation(0, size.x*sides, 0, 0);
			anim.setDuration(500);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				// The rules were already written into the block's own params object, but
				// setLayoutParams here is what makes the layout use them, once the slide has
				// finished.
				public void onAnimationEnd(Animation animation) {
					button.setLayoutParams(params);
				}
			});
			button.startAnimation(anim);
		} else if (side == "left") {
			// Steps leftward: a block aligned right goes to the centre, a centred block goes to
			// the left edge, and a block already aligned left is untouched, with no animation.
			if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != -1) {
				if (params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == -1) {
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , 0);
					Consts.RADIATOR_GRAVITY = Consts.GRAVITY.CENTER;
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.LEFT_OF , R.id.container);
					Consts.RADIATOR_GRAVITY = Consts.GRAVITY.LEFT;
				}
				
				TranslateAnimation anim = new TranslateAnimation(0, size.x*-1, 0, 0);
				anim.setDuration(500);
				anim.setFillEnabled(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						button.setLayoutParams(params);
					}
				});
				button.startAnimation(anim);
			}
		} else {
			// Mirror of the left branch: aligned left goes to the centre, the centre goes to the
			// right edge, and a block already aligned right does nothing.
			if (params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != -1) {
				if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == -1) {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT , 0);
					Consts.RADIATOR_GRAVITY = Consts.GRAVITY.CENTER;
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.RIGHT_OF , R.id.container);
					Consts.RADIATOR_GRAVITY = Consts.GRAVITY.RIGHT;
				}
				
				TranslateAnimation anim = new TranslateAnimation(0, size.x, 0, 0);
				anim.setDuration(500);
				anim.setFillEnabled(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						button.setLayoutParams(params);
					}
				});
				button.startAnimation(anim);
			}
		}
	}
}
