/*
 * Slides a list row's inner container sideways to reveal or hide its edition buttons in response
 * to a horizontal fling. State lives in tags on the row view. R.string.open (Boolean) says whether
 * the row is slid open, and R.string.type with R.string.position identify it. That pair is kept in
 * the shared Consts.openedItem list while the row is open. onFling picks the direction, and the
 * two swipe methods animate the container, flip the open tag and update the list.
 */
package com.torvirix.delta.utils;

import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.torvirix.delta.Consts;
import com.torvirix.delta.R;

/**
 * Detects left and right swipes across a view.
 */
class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	/**
	 * view is the whole row, which carries the tags; v is the part that moves, R.id.container by
	 * default or whatever setView supplies.
	 */
	private View v, view;
	private Animation translateAnimation;
	
	SwipeGestureDetector(View view) {
		this.view = view;
		v = view.findViewById(R.id.container);
	}
	
	
	public final void setView(View view) {
		v = view;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
        Log.i("swipe detection", "on fling");
		boolean result = false;
		try {
			float diffX = e2.getX() - e1.getX();
			// Rows whose position tag equals Consts.RADIATOR_OPENED ignore flings. A missing tag
			// or a null e1 throws, the exception is caught below, and the fling reports false.
			if ((Integer) view.getTag(R.string.position) != Consts.RADIATOR_OPENED) {
				// Only horizontal distance counts: a positive diffX (finger moved right) closes
				// the row, and anything else, including zero, opens it.
				if (diffX > 0) {
					onLeftToRightSwipe();
				} else {
					onRightToLeftSwipe();
					view.findViewById(R.id.edit).setVisibility(View.VISIBLE);
					view.findViewById(R.id.remove).setVisibility(View.VISIBLE);
				}
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	/* 
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (view.getTag(R.string.shutdown) == null || view.getTag(R.string.open) == null) {
			return false;
		} else {
			// Both tags must be present, and the down event is claimed only when the row's
			// shutdown or open tag is true.
			return ((Boolean)view.getTag(R.string.shutdown) || (Boolean)view.getTag(R.string.open));
		}
	}
	
	public void onRightToLeftSwipe() {
		Log.i("to the", "left");
		if (view != null) {
			if (!(Boolean)view.getTag(R.string.open)) {
				float scale = Consts.PARENT_ACTIVITY.getResources().getDisplayMetrics().density;
				// 160 dp is converted to pixels, rounded and negated: at density 2.0 that is (int)
				// 320.5 = 320, so -320.
				final int swipingSize = (int) (160 * scale + 0.5f) * -1;
				final Animation translateAnimation = new TranslateAnimation(0, swipingSize, 0, 0);
				final Animation fade_in = AnimationUtils.loadAnimation(Consts.PARENT_ACTIVITY, R.anim.fade_in);
				translateAnimation.setDuration(500);
				fade_in.setDuration(500);
				translateAnimation.setFillEnabled(true);
				
				Animation.AnimationListener a = new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						v.findViewById(R.id.edition_buttons).setVisibility(View.VISIBLE);
						v.findViewById(R.id.edition_buttons).startAnimation(fade_in);
					}
					public void onAnimationRepeat(Animation animation) {
						
					}
					public void onAnimationEnd(Animation animation) {					
						// The translation moves only the drawing, so at the end the container is
						// laid out again by the same offset to stay where the animation left it.
						int[] pos = {v.getLeft()+swipingSize,v.getTop(),v.getRight()+swipingSize,v.getBottom()};
						v.layout(pos[0], pos[1], pos[2], pos[3]);
					}
				};
				translateAnimation.setAnimationListener(a);
				v.startAnimation(translateAnimation);
				// The open tag is set as soon as the slide starts, so a second leftward fling
				// during the animation does nothing.
				view.setTag(R.string.open, true);
				// Pair compares both members with equals, so this check keeps at most one entry
				// per type and position.
				boolean isInside = Consts.openedItem.contains(new Pair<Object, Object>(view.getTag(R.string.type), view.getTag(R.string.position)));
				if (!isInside) {
					Consts.openedItem.add(new Pair<Object, Object>(view.getTag(R.string.type), view.getTag(R.string.position)));
				}
			}
		}
	}
	public void onLeftToRightSwipe() {
		Log.i("to the", "right");
		if (view != null) {
			// The open tag is unboxed, so it must already be set; only an open row is closed.
			if ((Boolean)view.getTag(R.string.open)) {
				
				float scale = Consts.PARENT_ACTIVITY.getResources().getDisplayMetrics().density;
				final int swipingSize = (int) (160 * scale + 0.5f);
				 translateAnimation = new TranslateAnimation(0, swipingSize, 0, 0);
				Animation fade_out = AnimationUtils.loadAnimation(Consts.PARENT_ACTIVITY, R.anim.fade_out);
				translateAnimation.setDuration(500);
				fade_out.setDuration(500);
				translateAnimation.setFillEnabled(true);
				
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						
					}
					public void onAnimationRepeat(Animation animation) {
						
					}
					public void onAnimationEnd(Animation animation) {
						int[] pos = {v.getLeft()+swipingSize,v.getTop(),v.getRight()+swipingSize,v.getBottom()};
						v.layout(pos[0], pos[1], pos[2], pos[3]);
					}
				});
				v.findViewById(R.id.edition_buttons).startAnimation(fade_out);
				v.findViewById(R.id.edition_buttons).setVisibility(View.INVISIBLE);
				v.startAnimation(translateAnimation);
				view.setTag(R.string.open, false);
				// Removes the first equal (type, position) pair, undoing the entry added when the
				// row opened.
				Consts.openedItem.remove(new Pair<Object, Object>(view.getTag(R.string.type), view.getTag(R.string.position)));
			}
		}
	}
}
