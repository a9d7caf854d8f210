/*
 * Mutable pair of pixel width and height, returned by BitmapUtils.decodeSize.
 */
package telvavan.bitmap;

public class BitmapSize {
	public int width;
	public int height;
	
	public BitmapSize(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}
}
