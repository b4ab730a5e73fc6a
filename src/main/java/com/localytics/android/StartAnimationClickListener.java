/*
 * On click, plays the holder's animation on its view, then fires the callback under key 10 if one
 * exists.
 */
package com.localytics.android;

import android.view.View;

class StartAnimationClickListener implements View.OnClickListener
{
    final AnimatedView.AnimatedItemHolder owner;
    
    StartAnimationClickListener(AnimatedView.AnimatedItemHolder owner) { this.owner = owner; }
    
    @Override
    public void onClick(View view)
    {
        // The animation runs even without callbacks, because the null check comes afterwards.
        owner.view.startAnimation(owner.animation);
        
        if (owner.outer.callbacks == null)
            return;
        
        ActionCallback callback = owner.outer.callbacks.get(10);
        
        if (callback != null)
            callback.invoke(null);
    }
}
