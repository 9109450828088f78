/*
 * Checks that the circle transformation cuts a 40x40 square from the middle of a 60x40 red bitmap,
 * leaves its corners transparent and recycles the input.
 */
package com.dalvetia.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleTransformationTest {

    @Test public void cropsACentredCircleAndRecyclesTheSource() {
        Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // Column 0 is painted blue, yet output x=1 is red: 10 px were cut from each side, so the
        // crop is centred.
        for (int y = 0; y < 40; y++) {
            source.setPixel(0, y, Color.BLUE);
        }

        Bitmap circle = new CircleTransformation().transform(source);

        assertEquals(40, circle.getWidth());
        assertEquals(40, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(20, 20));
        assertEquals(Color.RED, circle.getPixel(1, 20));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(39, 39)));
        assertTrue(source.isRecycled());
    }
}
