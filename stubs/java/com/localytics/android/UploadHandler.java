package com.localytics.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Localytics SDK's upload handler. The Localytics server can't be had: process
 * hands the pending entries to the log and empties them.
 */
class UploadHandler extends Handler {
    final List<String> state = new ArrayList<>();

    UploadHandler(Looper looper) {
        super(looper);
    }

    void upload() {
        post(new UploadHandlerRunnable(this));
    }

    void describe(StringBuilder builder) {
        post(new BuilderUploadRunnable(this, builder));
    }

    static void process(List<String> state) {
        for (String entry : state) {
            Log.i("UploadHandler", entry);
        }
        state.clear();
    }

    static void appendTo(List<String> state, StringBuilder builder) {
        for (String entry : state) {
            builder.append(entry).append('\n');
        }
    }
}
