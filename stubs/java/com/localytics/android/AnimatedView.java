/*
 * Keeps the callbacks map it is given, and builds an options dialog listing five fixed rows and an
 * item holder that attaches click listeners to a view, an options button and an item list.
 */
package com.localytics.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Map;

/**
 * Stand-in for the Localytics SDK's test-mode view: the callbacks map its caller hands in, an
 * options dialog and the item holder that wire the first commit's listeners.
 */
class AnimatedView extends FrameLayout {
    private static final String[] OPTIONS = {"Turn off", "Option 1", "Option 2", "Option 3", "Cancel"};

    final Map<Integer, ActionCallback> callbacks;

    AnimatedView(Context context, Map<Integer, ActionCallback> callbacks) {
        super(context);
        this.callbacks = callbacks;
    }

    void reset() {
        clearAnimation();
        setVisibility(GONE);
    }

    class OptionsDialog extends Dialog {
        final AnimatedView outer = AnimatedView.this;

        OptionsDialog(Context context, int theme) {
            super(context, theme);
            ListView rows = new ListView(context);
            rows.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, OPTIONS));
            rows.setOnItemClickListener(new DialogItemClickListener(this));
            setContentView(rows);
        }
    }

    class AnimatedItemHolder {
        final AnimatedView outer = AnimatedView.this;
        final View view;
        final Animation animation;

        AnimatedItemHolder(View view, Animation animation, View optionsButton, AdapterView<?> items) {
            this.view = view;
            this.animation = animation;
            view.setOnClickListener(new StartAnimationClickListener(this));
            optionsButton.setOnClickListener(new ShowDialogClickListener(this));
            items.setOnItemClickListener(new ItemSelectClickListener(this));
        }
    }
}
