/*
 * Counts how many bubbles of each kind are on the board and keeps a running total of them. A
 * Bubble is matched to its slot by reference in the array given at construction. The counts and
 * total can be saved to and restored from a Bundle, and randomBubbleIndex picks a random kind that
 * still has bubbles left.
 */
package jalnobex.bs;

import android.os.Bundle;

import java.util.Random;

public class BubbleManager {

  Bubble [] bubbles;
  int [] counts;
  int bubblesLeft;
   
  public BubbleManager(Bubble [] bubbles) {
    this.bubbles = bubbles;
    this.counts = new int [bubbles.length];
    this.bubblesLeft = 0;
  }

  public void saveState(Bundle map) {
    map.putInt("BubbleManager-bubblesLeft", bubblesLeft);
    map.putIntArray("BubbleManager-countBubbles", counts);
  }

  public void restoreState(Bundle map) {
    bubblesLeft = map.getInt("BubbleManager-bubblesLeft");
    // Replaces the counts array with the one stored under the same key that saveState uses, so the
    // two key names must stay in step.
    counts = map.getIntArray("BubbleManager-countBubbles");
  }

  public void addBubble(Bubble b) {
    int i = indexOf(b);
    
    // A bubble not found in the array makes indexOf return -1, and then the counts and total are
    // left unchanged.
    if (i > -1 && i < counts.length) {
      counts[i]++;
      bubblesLeft++;
    }
  }
  
  public void removeBubble(Bubble b) {
    int i = indexOf(b);

    if (i > -1 && i < counts.length) {
      counts[indexOf(b)]--;
      bubblesLeft--;
    }
  }
  
  public int getBubblesLeft() {
    return bubblesLeft;
  }
  
  /**
   * Takes n in 0..length-1 from the random int; the remainder's magnitude is always below length,
   * so negating it is enough. It then walks the array cyclically and returns the index of the
   * (n+1)th nonzero count it meets. For example, with counts {0,2,0,1} and n = 3 it visits indices
   * 1, 3, 1, 3 and returns 3. The loop ends only once a nonzero count is reached.
   */
  public int randomBubbleIndex(Random rnd) {
    int idx = -1;
    int n = rnd.nextInt() % bubbles.length;
    if (n < 0) {
      n = -n;
    }
    // number of colors still on the board passed so far
    int found = -1;

    while (found != n) {
      idx++;

      if (idx == bubbles.length)
        idx = 0;

      if (counts[idx] != 0) {
        found++;
      }
    }
    
    return idx;
  }

  /**
   * Compares by identity, so only the exact Bubble instances passed to the constructor match.
   */
  private int indexOf(Bubble b) {
    for (int i = 0; i < bubbles.length; i++) {
      if (bubbles[i] == b) {
        return i;
      }
    }
    
    return -1;
  }
}
