/*
 * Builds an Animation that grows a view from height 0 to its natural height, or shrinks it from
 * that height to 0 and then hides it. The natural height is measured up front against the parent's
 * width. Each frame writes a new height into the view's layout params and requests layout. The
 * caller must start the returned animation on the view.
 */
package br.com.quanedor.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation {

	public static Animation expand(final View view, final boolean expand, int duration) {
		
		view.setVisibility(View.VISIBLE);
		
		final View parent = (View) view.getParent();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,	View.MeasureSpec.UNSPECIFIED);
		
		// The parent is measured first so the child can then be measured at the parent's exact
		// width with unbounded height, which gives the height its content needs.
		parent.measure(widthSpec, heightSpec);
		
		widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		view.measure(widthSpec, heightSpec);
		
		final int initialHeight = view.getMeasuredHeight();
		
		if (expand) {
			view.getLayoutParams().height = 0;
		} else {
			view.getLayoutParams().height = initialHeight;			
		}
		
		Animation a = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int newHeight;
				
				if (expand) {
					// With initialHeight 200 and interpolatedTime 0.25, expanding gives a height
					// of 50 and collapsing gives 150.
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				
				view.getLayoutParams().height = newHeight;
				view.requestLayout();
				
				// The view is hidden only on the final collapse frame, once its height has reached
				// 0.
				if(interpolatedTime == 1 && !expand){
					view.setVisibility(View.GONE);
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
