package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's tab listener: a(itemId) for a newly selected tab, b(itemId)
 * for the selected tab tapped again.
 */
public interface m {
    void a(int itemId);

    void b(int itemId);
}
