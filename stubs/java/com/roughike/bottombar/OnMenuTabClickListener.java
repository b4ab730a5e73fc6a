package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's tab listener: onMenuTabSelected for a newly selected tab,
 * onMenuTabReSelected for the selected tab tapped again.
 */
public interface OnMenuTabClickListener {
    void onMenuTabSelected(int menuItemId);

    void onMenuTabReSelected(int menuItemId);
}
