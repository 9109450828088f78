/*
 * Crops each loaded bitmap to a circle for Picasso. The input is recycled only when a new bitmap
 * replaces it, and it is kept when the crop returns null.
 */
package com.dalvetia.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override public Bitmap transform(Bitmap source) {
        Bitmap newBitmap = BitmapUtils.cropToCircle(source);

        if (newBitmap != null) {
            if (newBitmap != source) {
                source.recycle();
            }

            return newBitmap;
        } else {
            return source;
        }
    }

    @Override public String key() {
        return "circle()";
    }
}
