/*
 * Pairs a color with a bitmap; the constructor leaves bitmap null.
 */
package jalnobex.bs;

import android.graphics.Bitmap;

public class Bubble {
  public Bitmap bitmap;
  public int color;
  
  public Bubble(int color) {
    this.color = color;
  }
}
