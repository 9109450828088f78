/*
 * Round-trips each parcelable model through a Parcel and checks that each field comes back in
 * place, which fails if writeToParcel and the CREATOR disagree on field order.
 */
package com.ixbetix.vr.unity.player.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableModelsTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The read must start at 0; otherwise the creator would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test public void fieldsKeepTheirOrderThroughAParcel() {
        Caption caption = roundTrip(new Caption("http://s/en.srt", "English", "en"), Caption.CREATOR);
        assertEquals("http://s/en.srt", caption.url);
        assertEquals("English", caption.name);
        assertEquals("en", caption.language);

        Language language = roundTrip(new Language("French", "fr"), Language.CREATOR);
        assertEquals("French", language.name);
        assertEquals("fr", language.tag);
        // The two-argument constructor leaves url null, and that null must survive the parcel as
        // null.
        assertNull(language.url);

        LocalVideo video = roundTrip(new LocalVideo("Alps", "/v/alps.avi", 125, false, null), LocalVideo.CREATOR);
        assertEquals("Alps", video.getTitle());
        assertEquals("/v/alps.avi", video.getPath());
        assertEquals(125, video.getDuration());
        assertFalse(video.isEnabled());
        // A null thumbnail path must likewise come back null.
        assertNull(video.getThumbnailPath());
    }
}
