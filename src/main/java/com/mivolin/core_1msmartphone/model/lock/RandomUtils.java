/*
 * Static helpers for random integers, mainly used to produce a shuffled permutation of a range;
 * for example, randIntArray(2, 5) yields 2, 3 and 4 in random order.
 */
package com.mivolin.core_1msmartphone.model.lock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomUtils {

  private static final Random RANDOM = new Random();

  private RandomUtils() {
    throw new AssertionError("You can not instantiate this class. " +
      "Use its static utility methods instead");
  }

  private static int randInt() {
    return RANDOM.nextInt((int) (System.nanoTime() % Integer.MAX_VALUE));
  }

  public static int randInt(int max) {
    // A non-positive max yields 0 instead of a random draw.
    return max > 0 ? randInt() % max : 0;
  }

  public static int[] randIntArray(int from, int to) {
    if (to <= from) {
      return new int[]{};
    }
    List<Integer> temp = new ArrayList<>();
    for (int i = from; i < to; i++) {
      temp.add(i);
    }
    int[] result = new int[temp.size()];
    for (int i = 0; i < result.length; i++) {
      int idx = randInt(temp.size());
      result[i] = temp.get(idx);
      // idx is a primitive int, so this removes by position. Each drawn value leaves the pool and
      // cannot be drawn again.
      temp.remove(idx);
    }
    return result;
  }

  public static int[] randIntArray(int size) {
    return randIntArray(0, size);
  }
}
