package jalnobex.bs;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws digits cut from the numfont strip: ten equal cells, 0 to 9, in one row.
 */
public class DigitRenderer {
	private Bubble numFontSprite;

	public DigitRenderer(Bubble numFontSprite) {
		this.numFontSprite = numFontSprite;
	}

	/**
	 * Draws the digit with its top left corner at logical (x, y) and returns the logical width to
	 * advance by. A character that is no digit draws nothing and advances 0.
	 */
	public int draw(char digit, int x, int y, Canvas canvas, double scale,
			int offsetX, int offsetY) {
		int value = Character.digit(digit, 10);
		if (value < 0) {
			return 0;
		}
		// The strip is split into ten equal cells, so a 200 pixel wide strip gives 20 pixel cells.
		int cell = numFontSprite.bitmap.getWidth() / 10;
		int left = (int) (x * scale + offsetX);
		int top = (int) (y * scale + offsetY);
		canvas.drawBitmap(numFontSprite.bitmap, new Rect(value * cell, 0,
				(value + 1) * cell, numFontSprite.bitmap.getHeight()), new Rect(
				left, top, left + cell, top + numFontSprite.bitmap.getHeight()),
				null);
		// The bitmap is already at screen size, so the cell is divided back by scale. A cell of 20
		// at scale 2 advances 10 logical pixels.
		return (int) Math.round(cell / scale);
	}
}
