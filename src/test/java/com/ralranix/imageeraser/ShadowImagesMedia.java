/*
 * Replaces the static MediaStore.Images.Media.getBitmap under Robolectric with a pass-through: the
 * @Implementation method forwards to the MediaReflector interface, whose @Static @Direct method
 * reaches the framework's own getBitmap rather than any shadow.
 */
package com.ralranix.imageeraser;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * Host configuration: Robolectric's own shadow of getBitmap returns a blank bitmap whatever the
 * Uri; this one lets the framework decode the Uri for real.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // reflector builds a proxy for MediaReflector; @Direct makes the call bypass this shadow,
        // so without it getBitmap would call itself until the stack overflows.
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
