/*
 * Builds an animation that grows a view from zero to its full content height, or shrinks it to
 * zero, by changing its layout height on every frame. The full height is measured before the
 * animation is created, and the caller must start the returned Animation.
 */
package br.com.quanedor.utils.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation {
	
	public static Animation expand(final View v, final boolean expand, int duration) {
	    v.setVisibility(View.VISIBLE);

	    // Measuring the parent, then measuring the view at the parent's width with an unspecified
	    // height, gives the view's natural height for that width.
	    final View parent = ((View) v.getParent());
	    int widthSpec = View.MeasureSpec.makeMeasureSpec(
	            parent.getWidth(), 
	            View.MeasureSpec.EXACTLY);
	    int heightSpec = View. MeasureSpec.makeMeasureSpec(0, View. MeasureSpec.UNSPECIFIED);
	    parent.measure(widthSpec, heightSpec);

	    widthSpec = View.MeasureSpec.makeMeasureSpec(
	            parent.getMeasuredWidth(), 
	            View.MeasureSpec.EXACTLY);
	    heightSpec = View. MeasureSpec.makeMeasureSpec(0, View. MeasureSpec.UNSPECIFIED);
	    v.measure(widthSpec, heightSpec);

	    final int initialHeight = v.getMeasuredHeight();

	    if (expand) {
	        v.getLayoutParams().height = 0;
	    } else {
	        v.getLayoutParams().height = initialHeight;
	    }

	    Animation a = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	final int height;
	        	if (expand) {
	        		// Example: with initialHeight 200 and interpolatedTime 0.25, expanding sets 50
	        		// and collapsing sets 150.
	        		height = (int) (initialHeight * interpolatedTime);
	        	} else {
	        		height = (int) (initialHeight * (1 - interpolatedTime));
	        	}
	            v.getLayoutParams().height = height;
	            v.requestLayout();

	            // Only a finished collapse hides the view; an expanded view keeps the measured
	            // pixel height.
	            if (interpolatedTime == 1 && !expand) {
                    v.setVisibility(View.GONE);
                }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(duration);

	    return a;
	}
}
