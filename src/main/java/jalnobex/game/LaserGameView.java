package jalnobex.game;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the laser beam in its colour from the engine's emitter to the touch point while touched,
 * with new jitter on every draw, and nothing once released.
 */
public class LaserGameView extends View {
	
	/** True while no finger is down; the view then draws nothing. */
	public boolean released = true;
	
	private final GameEngine engine;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX;
	private float touchY;
	
	public LaserGameView(Activity activity, GameEngine engine, int color) {
		super(activity);
		this.engine = engine;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setTouchPoint(float x, float y) {
		touchX = x;
		touchY = y;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (released) return;
		// The stroke grows with the view: 18 on a 720 wide view, and never less than 4.
		paint.setStrokeWidth(Math.max(4, getWidth() / 40f));
		// A new beam is built on every draw, so its shape changes with each redraw.
		canvas.drawLines(engine.buildBeam(touchX, touchY), paint);
	}
}
