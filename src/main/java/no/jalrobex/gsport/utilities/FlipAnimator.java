/*
 * Swaps one view for another with a two-stage flip. The first view turns away with an accelerating
 * animation, and when that ends it is hidden, the second view is shown, and that view turns in
 * with a decelerating animation.
 */
package no.jalrobex.gsport.utilities;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public final class FlipAnimator {

	private View mView;
	private View mNextView;
	
	public FlipAnimator(View view, View nextView) {
		mView = view;
		mNextView = nextView;
	}
	
	public void flip(final boolean clockwise) {
		// The incoming view is hidden first so that only the outgoing view is seen during the
		// first half.
		mNextView.setVisibility(View.GONE);
		
		final FlipAnimation rotation = new FlipAnimation( true, clockwise);
		// Each half runs for 200 ms, so a full flip takes about 400 ms.
		rotation.setDuration(200);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is swapped only after the first half ends, so the second half starts
				// from the fully turned-away state.
				mView.setVisibility(View.GONE);
				mNextView.setVisibility(View.VISIBLE);
				
				FlipAnimation rotationNext = new FlipAnimation(false, clockwise);
				rotationNext.setDuration(200);
				rotationNext.setInterpolator(new DecelerateInterpolator());
				
				mNextView.startAnimation(rotationNext);
			}
		});
		
		mView.startAnimation(rotation);
	}
	
}
