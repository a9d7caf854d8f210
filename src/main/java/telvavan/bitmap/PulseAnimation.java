/*
 * Scale animation of 1500 ms per pass that reverses and repeats forever, so a view keeps growing
 * and shrinking.
 */
package telvavan.bitmap;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class PulseAnimation extends ScaleAnimation {
	
	public PulseAnimation(float millis, float fromX, float toX, float fromY, float toY) {		
		super(fromX, toX, fromY, toY);
		setDuration(1500);
		setRepeatMode(Animation.REVERSE);
		setRepeatCount(Animation.INFINITE);
	}
}
