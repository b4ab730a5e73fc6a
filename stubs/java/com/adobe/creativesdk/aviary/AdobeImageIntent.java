package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Adobe Creative SDK's image editor intents. The editor is another program: the
 * edit Intent only carries the image Uri to it.
 */
public final class AdobeImageIntent {

    public static Intent createCdsInitIntent(Context context, String name) {
        // Limited to this package: startService refuses implicit Intents.
        return new Intent(name).setPackage(context.getPackageName());
    }

    public static final class Builder {
        private Uri data;

        public Builder(Context context) {
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Intent build() {
            return new Intent(Intent.ACTION_EDIT).setDataAndType(data, "image/*");
        }
    }
}
