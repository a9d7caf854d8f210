package jalnobex.bs;

import android.graphics.Canvas;

/**
 * Draws a sprite's bitmap, already scaled by GameView, at a point of the logical field.
 */
public class SpriteRenderer {

	/**
	 * (x, y) is the sprite's top left corner in logical pixels; the screen point is x * scale +
	 * offsetX, y * scale + offsetY.
	 */
	public static void draw(Bubble sprite, double x, double y, Canvas canvas,
			double scale, int offsetX, int offsetY) {
		// No scaling happens here: the bitmap is drawn at its own size, and only its corner is
		// mapped.
		canvas.drawBitmap(sprite.bitmap, (float) (x * scale + offsetX),
				(float) (y * scale + offsetY), null);
	}
}
