/*
 * Lifts the activity's first content child into a vertical layout above a dark grey bar and
 * restores the saved tab position. setItems builds one equal-width tab per menu item, and select
 * dims the other tabs, colours the bar from the position-to-colour map and tells the listener.
 */
package com.roughike.bottombar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the BottomBar library: a small tab bar under the activity's content, one tab per
 * menu item. A tap reports to the listener; the selected tab's mapped colour colours the bar.
 */
public class BottomBar extends LinearLayout {
    private static final String SELECTED_TAB = "bottomBarSelectedTab";

    private final FrameLayout bar;
    private final LinearLayout tabs;
    private final SparseIntArray tabColors = new SparseIntArray();
    private int[] itemIds = new int[0];
    private int selected;
    private OnMenuTabClickListener listener;

    private BottomBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        bar = new FrameLayout(context);
        bar.setBackgroundColor(Color.DKGRAY);
        tabs = new LinearLayout(context);
        bar.addView(tabs, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        BottomBar bottomBar = new BottomBar(activity);
        bottomBar.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        bottomBar.addView(bottomBar.bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(bottomBar);
        if (savedInstanceState != null) bottomBar.selected = savedInstanceState.getInt(SELECTED_TAB);
        return bottomBar;
    }

    // a(), b() and setMaxFixedTabs set the library's layout options (top offset, room for the
    // navigation bar, shifting tabs); this bar lays its tabs out in one fixed row.
    public void a() {
    }

    public void b() {
    }

    public void setMaxFixedTabs(int count) {
    }

    public void setItems(int menuRes) {
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        popupMenu.inflate(menuRes);
        Menu menu = popupMenu.getMenu();
        tabs.removeAllViews();
        itemIds = new int[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            itemIds[i] = menu.getItem(i).getItemId();
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            ImageView icon = new ImageView(getContext());
            icon.setId(R.id.bb_bottom_bar_icon);
            icon.setImageDrawable(menu.getItem(i).getIcon());
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(menu.getItem(i).getTitle());
            title.setTextColor(Color.WHITE);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> select(position, true));
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Re-applies the restored or default selection to the new tabs without notifying the
        // listener.
        select(selected, false);
    }

    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        this.listener = listener;
    }

    public void mapColorForTab(int position, int color) {
        tabColors.put(position, color);
        if (position == selected) bar.setBackgroundColor(color);
    }

    public void setDefaultTabPosition(int position) {
        select(position, false);
    }

    public View getBar() {
        return bar;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_TAB, selected);
    }

    private void select(int position, boolean notify) {
        // Tapping the tab that is already selected reports onMenuTabReSelected rather than
        // onMenuTabSelected; an unmapped position falls back to dark grey.
        boolean reselected = position == selected;
        selected = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        bar.setBackgroundColor(tabColors.get(position, Color.DKGRAY));
        if (notify && listener != null) {
            if (reselected) listener.onMenuTabReSelected(itemIds[position]);
            else listener.onMenuTabSelected(itemIds[position]);
        }
    }
}
