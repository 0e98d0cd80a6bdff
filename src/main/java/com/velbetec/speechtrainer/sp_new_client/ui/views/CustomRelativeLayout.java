/*
 * setYFraction stores the fraction, and once the view has a height it sets translationY to height
 * times fraction. Before layout, it instead registers a single pre-draw listener that removes
 * itself and reapplies the stored value.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a yFraction property that translates the view by a
 * fraction of its height; applied once the view has been measured.
 */
public class CustomRelativeLayout extends RelativeLayout {
	
	private float yFraction=0;
	
	/**
	 * Non-null only while a deferred update is pending, so repeated calls before layout share one
	 * listener.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener=null;

 public CustomRelativeLayout(Context context, AttributeSet attrs)
  {
      super(context, attrs);
  }

  public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle)
  {
      super(context, attrs, defStyle);
  }

  public float getYFraction()
  {
      return this.yFraction;
  }

  public void setYFraction(float fraction)
  {
      this.yFraction = fraction;

      if (getHeight() == 0) {
          if(preDrawListener==null){
	              preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
	                  @Override
	                  public boolean onPreDraw() {
	                      getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
	                      preDrawListener = null;
	                      // Reads the field rather than the original argument, so the latest
	                      // fraction set before the first draw wins. Returning true lets that draw
	                      // go ahead.
	                      setYFraction(yFraction);
	                      return true;
	                  }
	              };
	              getViewTreeObserver().addOnPreDrawListener(preDrawListener);
          }
          return;
      }

      // With height 400 and fraction 0.5 the view shifts down 200 pixels; a negative fraction
      // moves it up.
      float translationY = getHeight() * fraction;
      setTranslationY(translationY);
      
  }

}
