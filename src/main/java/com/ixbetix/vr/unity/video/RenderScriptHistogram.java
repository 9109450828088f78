/*
 * Computes colour histograms of a bitmap with the RenderScript histogram intrinsic. Each method
 * wraps the bitmap in an input allocation and runs the intrinsic into a 256-bin integer
 * allocation. It then copies the counts into a Java array and destroys all three RenderScript
 * objects, so the caller keeps only the returned array.
 */
package com.ixbetix.vr.unity.video;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicHistogram;

class RenderScriptHistogram {
  private static final int HISTOGRAM_BINS = 256; // 256 bins, one for each possible value
  private static final int CHANNELS = 4;

  static int[] grayHistogram(RenderScript rs, Bitmap bitmap) {
    Allocation input = Allocation.createFromBitmap(rs, bitmap);
    Allocation result = Allocation.createSized(rs, Element.I32(rs), HISTOGRAM_BINS);
    ScriptIntrinsicHistogram histogram = ScriptIntrinsicHistogram.create(rs, input.getElement());
    histogram.setOutput(result);
    histogram.forEach(input);
    int[] output = new int[HISTOGRAM_BINS];
    result.copyTo(output);

    input.destroy();
    result.destroy();
    histogram.destroy();

    return output;
  }

  static int[] rgbaHistogram(RenderScript rs, Bitmap bitmap) {
    Allocation input = Allocation.createFromBitmap(rs, bitmap);
    // Each of the 256 output elements holds four ints, so the flat copy is 1024 long, with a bin's
    // four channel counts adjacent at bin*4 through bin*4+3.
    Allocation result = Allocation.createSized(rs, Element.I32_4(rs), HISTOGRAM_BINS);
    ScriptIntrinsicHistogram histogram = ScriptIntrinsicHistogram.create(rs, input.getElement());
    histogram.setOutput(result);
    histogram.forEach(input);
    int[] output = new int[HISTOGRAM_BINS * CHANNELS];
    result.copyTo(output);

    input.destroy();
    result.destroy();
    histogram.destroy();

    return output;
  }
}
