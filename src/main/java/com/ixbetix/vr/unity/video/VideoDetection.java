/*
 * Guesses whether a video is stereo, and in which layout, by sampling four frames and comparing
 * their halves. startDetection runs a background task that extracts frames at 10, 30, 50 and 75
 * percent of the duration and splits each frame into left, right, top and bottom halves. The task
 * tests side-by-side first, then over-under, then row matching, and the first test that passes
 * decides the result code. The check methods share state through the detected field: each sets it
 * as a side effect, and doInBackground reads it right after the call. The code reaches the
 * listener on the main thread through onPostExecute.
 */
package com.ixbetix.vr.unity.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.util.Log;

import com.ixbetix.vr.unity.callbacks.VideoDetectionListener;
import com.ixbetix.vr.unity.video.extractor.ExtractMpegFrame;

import java.util.ArrayList;
import java.util.List;

public class VideoDetection {
  private static final String TAG = "StereoVideoDetector";
  /**
   * Codes reported to the listener; the _FULL variants mean that the halves' histograms matched
   * and that the edge-column test also passed.
   */
  private static final int RESULT_NONE = 0;
  private static final int RESULT_SIDE_BY_SIDE = 1;
  private static final int RESULT_OVER_UNDER = 2;
  private static final int RESULT_ROW_MATCH = 3;
  private static final int RESULT_SIDE_BY_SIDE_FULL = 4;
  private static final int RESULT_OVER_UNDER_FULL = 5;
  /**
   * A row matches when the average luminances over SAMPLE_WIDTH edge columns differ by less than
   * PIXEL_THRESHOLD, and a row test passes only when more than ROW_THRESHOLD_RATIO of the rows
   * match.
   */
  private static final int SAMPLE_WIDTH = 4;
  private static final int PIXEL_THRESHOLD = 15;
  private static final int SEGMENT_COUNT = 4;
  private static final float ROW_THRESHOLD_RATIO = 0.75f;
  private static final double BHATTACHARYYA_THRESHOLD = 0.09;

  private final RenderScript renderScript;

  private VideoDetectionListener listener;

  /**
   * Holds the full frames of the latest run in sampling order, added from the background thread
   * and cleared at each startDetection.
   */
  public final List<Bitmap> extractedBitmaps = new ArrayList<>();
  /**
   * Side result of the check methods, read by doInBackground right after each check.
   */
  private boolean detected = false;

  public VideoDetection(Context context) {
    this.renderScript = RenderScript.create(context);
  }

  @SuppressLint("StaticFieldLeak")
  public void startDetection(@NonNull final String path, final int videoDurationInSec) {
    // Invalid input is reported as RESULT_NONE synchronously on the calling thread, and no task is
    // started.
    if (TextUtils.isEmpty(path) || videoDurationInSec <= 0) {
      if (listener != null) {
        listener.onVideoDetectionComplete(RESULT_NONE);
      }
      return;
    }
    this.extractedBitmaps.clear();
    this.detected = false;

    final long[] timestamps = new long[SEGMENT_COUNT];
    // The multiplication is done in long before widening, so 60 s gives 60,000,000 microseconds
    // and timestamps of 6,000,000, 18,000,000, 30,000,000 and 45,000,000.
    double videoDurationInMicro = videoDurationInSec * 1000000L;
    timestamps[0] = (long)(videoDurationInMicro * 0.1);
    timestamps[1] = (long)(videoDurationInMicro * 0.3);
    timestamps[2] = (long)(videoDurationInMicro * 0.5);
    timestamps[3] = (long)(videoDurationInMicro * 0.75);

    new AsyncTask<Void, Void, Integer>() {
      @Override protected Integer doInBackground(Void... voids) {
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
          ExtractMpegFrame frameExtractor = new ExtractMpegFrame();
          frameExtractor.init(path);

          for (int i = 0 ; i < timestamps.length; i++) {
            Bitmap bitmap = extractFrame(frameExtractor, timestamps[i]);
            // A missing frame aborts the whole detection, and frames already added to
            // extractedBitmaps stay there.
            if (bitmap == null) {
              frameExtractor.release();
              return RESULT_NONE;
            }

            // Halves use integer division, so for an odd width such as 1921 both halves are 960
            // wide, starting at x 0 and 960, and the last column is in neither.
            Bitmap leftSegment =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
            int middleX = bitmap.getWidth() / 2;
            Bitmap rightSegment =
                Bitmap.createBitmap(bitmap, middleX, 0, bitmap.getWidth() / 2, bitmap.getHeight());
            Bitmap topSegment =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
            int middleY = bitmap.getHeight() / 2;
            Bitmap bottomSegment =
                Bitmap.createBitmap(bitmap, 0, middleY, bitmap.getWidth(), bitmap.getHeight() / 2);

            // Order matters: each frame contributes four entries, left, right, top and bottom, and
            // the checks read them at index through index+3 in steps of SEGMENT_COUNT.
            bitmaps.add(leftSegment);
            bitmaps.add(rightSegment);
            bitmaps.add(topSegment);
            bitmaps.add(bottomSegment);

            extractedBitmaps.add(bitmap);
          }

          frameExtractor.release();
          if (bitmaps.isEmpty() || bitmaps.get(0) == null) {
            return RESULT_NONE;
          }

          // Because each check also sets detected, the result code takes the full variant from the
          // check that just returned true.
          if (checkSideBySide(bitmaps)) {
            return detected ? RESULT_SIDE_BY_SIDE_FULL : RESULT_SIDE_BY_SIDE;
          }
          if (checkOverUnder(bitmaps)) {
            return detected ? RESULT_OVER_UNDER_FULL : RESULT_OVER_UNDER;
          }
          checkRowMatching(bitmaps);

          return detected ? RESULT_ROW_MATCH : RESULT_NONE;
        } catch (Exception e) {
          e.printStackTrace();
          return RESULT_NONE;
        }
      }

      @Override protected void onPostExecute(Integer detectedFormat) {
        super.onPostExecute(detectedFormat);
        if (listener != null) {
          listener.onVideoDetectionComplete(detectedFormat);
        }
      }

    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void setStereoVideoDetectionListener(VideoDetectionListener listener) {
    this.listener = listener;
  }

  /**
   * releaseAllContexts destroys every RenderScript context in the process, not only this
   * instance's; a task still running then finds no context and detects nothing. Clearing the
   * listener means a task still running reports nothing.
   */
  public void release() {
    RenderScript.releaseAllContexts();
    listener = null;
  }

  /**
   * Swallows extraction errors and returns null, which the caller treats as a missing frame.
   */
  private Bitmap extractFrame(ExtractMpegFrame frameExtractor, long timestamp) {
    Bitmap bitmap = null;
    try {
      bitmap = frameExtractor.extractMpegFrames(timestamp);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Counts frames whose left and right halves have close RGBA histograms; with four frames,
   * size/SEGMENT_COUNT is 4, so three matches return true and two misses return false early. For
   * example, match, miss, match, match returns true on the fourth frame, while match, miss, miss
   * returns false on the third. For each matching frame it also compares the left half's own outer
   * edge columns, and detected is set when at least three of those edge tests pass.
   */
  private boolean checkSideBySide(List<Bitmap> bitmaps) {
    int size = bitmaps.size();
    double distance = 0;
    int matchingHists = 0; // how many times there was match between histograms
    short matchingSides = 0; // how many times sides are matching
    int failingCount = 0;
    for (int index = 0; index < size; index += SEGMENT_COUNT) {
      Bitmap leftSegment = bitmaps.get(index);
      Bitmap rightSegment = bitmaps.get(index + 1);

      if (leftSegment == null || rightSegment == null) continue;

      int[] histLeft = RenderScriptHistogram.rgbaHistogram(renderScript, leftSegment);
      int[] histRight = RenderScriptHistogram.rgbaHistogram(renderScript, rightSegment);
      distance =
          bhattacharyyaDistance(normalizedHistogram(histLeft), normalizedHistogram(histRight));
      Log.e(TAG, "SBS Bhattacharyya distance: " + distance);
      // The distance must lie strictly between 0 and the threshold; a NaN distance fails both
      // comparisons and counts as a miss.
      if (distance > 0 && distance < BHATTACHARYYA_THRESHOLD) {
        matchingHists++;

        Bitmap leftEdge = Bitmap.createBitmap(leftSegment, 0, 0, SAMPLE_WIDTH, leftSegment.getHeight());
        int rightEdgeX = leftSegment.getWidth() - SAMPLE_WIDTH;
        Bitmap rightEdge =
            Bitmap.createBitmap(leftSegment, rightEdgeX, 0, SAMPLE_WIDTH, leftSegment.getHeight());
        matchingSides += matchRows(leftEdge, rightEdge);
      } else {
        failingCount++;
      }
      // An early false leaves detected as it was.
      if (failingCount == 2) return false;
      if (matchingHists >= (size / SEGMENT_COUNT) - 1) {
        detected = matchingSides >= (size / SEGMENT_COUNT) - 1;
        return true;
      }
    }
    detected = matchingSides >= (size / SEGMENT_COUNT) - 1;

    return matchingHists >= (size / SEGMENT_COUNT) - 1;
  }

  /**
   * Follows the same scheme as checkSideBySide, but compares the top and bottom halves and takes
   * the edge columns from the top half.
   */
  private boolean checkOverUnder(List<Bitmap> bitmaps) {
    int size = bitmaps.size();
    double distance = 0;
    int matchingHists = 0; // how many times there was match between histograms
    short matchingSides = 0; // how many times sides are matching
    int failingCount = 0;
    for (int index = 0; index < size; index += SEGMENT_COUNT) {
      Bitmap topSegment = bitmaps.get(index + 2);
      Bitmap bottomSegment = bitmaps.get(index + 3);
      if (topSegment == null || bottomSegment == null) continue;

      int[] histTop = RenderScriptHistogram.rgbaHistogram(renderScript, topSegment);
      int[] histBottom = RenderScriptHistogram.rgbaHistogram(renderScript, bottomSegment);
      distance =
          bhattacharyyaDistance(normalizedHistogram(histTop), normalizedHistogram(histBottom));
      Log.e(TAG, "OU Bhattacharyya distance: " + distance);
      if (distance > 0 && distance < BHATTACHARYYA_THRESHOLD) {
        matchingHists++;

        Bitmap leftEdge = Bitmap.createBitmap(topSegment, 0, 0, SAMPLE_WIDTH, topSegment.getHeight());
        int rightEdgeX = topSegment.getWidth() - SAMPLE_WIDTH;
        Bitmap rightEdge =
            Bitmap.createBitmap(topSegment, rightEdgeX, 0, SAMPLE_WIDTH, topSegment.getHeight());
        matchingSides += matchRows(leftEdge, rightEdge);
      } else {
        failingCount++;
      }
      if (failingCount == 2) return false;
      if (matchingHists >= (size / SEGMENT_COUNT) - 1) {
        detected = matchingSides >= (size / SEGMENT_COUNT) - 1;
        return true;
      }
    }
    detected = matchingSides >= (size / SEGMENT_COUNT) - 1;

    return matchingHists >= (size / SEGMENT_COUNT) - 1;
  }

  /**
   * Compares the leftmost SAMPLE_WIDTH columns of the left half with the rightmost columns of the
   * right half, which are the frame's outer edges. It sets detected when at least
   * size/SEGMENT_COUNT - 1 frames pass, and the second failing frame sets it false at once.
   */
  private void checkRowMatching(List<Bitmap> bitmaps) {
    int size = bitmaps.size();
    int matching = 0;
    int failingCount = 0;
    for (int index = 0; index < size; index += SEGMENT_COUNT) {
      Bitmap leftSegment = bitmaps.get(index);
      Bitmap rightSegment = bitmaps.get(index + 1);
      if (leftSegment == null || rightSegment == null) continue;

      Bitmap leftEdge = Bitmap.createBitmap(leftSegment, 0, 0, SAMPLE_WIDTH, leftSegment.getHeight());
      Bitmap rightEdge =
          Bitmap.createBitmap(rightSegment, rightSegment.getWidth() - SAMPLE_WIDTH, 0, SAMPLE_WIDTH,
              rightSegment.getHeight());
      int result = matchRows(leftEdge, rightEdge);
      if (result == 0) failingCount++;
      matching += result;

      if (failingCount == 2) {
        detected = false;
        return;
      }
      if (matching >= (size / SEGMENT_COUNT) - 1) {
        detected = true;
      }
    }
    detected = matching >= (size / SEGMENT_COUNT) - 1;
  }

  /**
   * Returns 1 when more than 75% of rows have close average luminance over the SAMPLE_WIDTH
   * columns, else 0; both bitmaps must be at least SAMPLE_WIDTH wide and as tall as leftSegment.
   */
  private int matchRows(Bitmap leftSegment, Bitmap rightSegment) {
    int totalRows = leftSegment.getHeight();
    int matchingCount = 0;

    for (int i = 0; i < totalRows; i++) {
      int leftSum = 0, rightSum = 0;
      for (int index = 0; index < SAMPLE_WIDTH; index++) {
        leftSum += luminance(leftSegment.getPixel(index, i));
        rightSum += luminance(rightSegment.getPixel(index, i));
      }
      // Each side's average is truncated by integer division before the difference is taken.
      int diff = Math.abs((leftSum / SAMPLE_WIDTH) - (rightSum / SAMPLE_WIDTH));
      if (diff < PIXEL_THRESHOLD) {
        matchingCount++;
      }
    }
    float matchingThreshold = totalRows * ROW_THRESHOLD_RATIO;
    Log.e(TAG, "ROW MATCHING: " + matchingCount + " :: threshold 75% -> " + matchingThreshold);
    // For a height of 1080 the threshold is 810, so 810 matching rows give 0 and 811 give 1.
    return matchingCount <= matchingThreshold ? 0 : 1;
  }

  /**
   * The sum is the Bhattacharyya coefficient of two normalized histograms of equal length.
   * Identical histograms give 1 and a distance of 0 up to rounding, histograms with no shared bins
   * give 0 and a distance of 1, and two all-zero histograms also give a distance of 1.
   */
  private double bhattacharyyaDistance(double[] h1, double[] h2) {
    double sum = 0;
    for (int i = 0, len = h1.length; i < len; i++) {
      sum += Math.sqrt(h1[i]) * Math.sqrt(h2[i]);
    }
    return Math.sqrt(1 - sum);
  }

  /**
   * For an RGBA histogram the total covers all four channels, so each pixel adds four to it.
   */
  private double[] normalizedHistogram(int[] histogram) {
    return normalize(histogram, sum(histogram));
  }

  private double[] normalize(int[] histogram, double sum) {
    if (Double.isNaN(sum)) {
      throw new IllegalArgumentException("Can't normalize array. Sum is NaN.");
    } else if (sum == 0.0D) {
      // An all-zero histogram yields an all-zero result instead of dividing by zero.
      return new double[histogram.length];
    } else {
      double[] result = new double[histogram.length];

      for (int i = 0, len = result.length; i < len; ++i) {
        result[i] = histogram[i] / sum;
      }

      return result;
    }
  }

  private double sum(int[] histogram) {
    double result = 0.0;
    // Summing in double avoids int overflow on large images.
    for (double v : histogram) {
      result += v;
    }
    return result;
  }

  private double chiSquareDistance(double[] h1, double[] h2) {
    double result = 0.0D;

    for (int i = 0, size = h1.length; i < size; ++i) {
      double d1 = h1[i];
      double denominator = d1 + h2[i];
      if (denominator != 0.0D) {
        result += Math.pow(d1 - h2[i], 2.0) / denominator;
      }
    }

    return 0.5D * result;
  }

  /**
   * Weights red, green and blue by coefficients that sum to 1 and truncates, so the result stays
   * within 0 to 255; pure green at 255 gives 182.
   */
  private int luminance(int color) {
    int red = (color >> 16) & 255;
    int green = (color >> 8) & 255;
    int blue = color & 255;
    float value = red * 0.2126F + green * 0.7152F + blue * 0.0722F;
    return (int)value;
  }
}
