/*
 * Forwards a list-item tap to the callback stored under key 11, with the tapped adapter item as
 * its only argument.
 */
package com.localytics.android;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectClickListener implements AdapterView.OnItemClickListener
{
    final AnimatedView.AnimatedItemHolder owner;
    
    ItemSelectClickListener(AnimatedView.AnimatedItemHolder owner) { this.owner = owner; }
    
    //AdapterView item click listener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Without a callback map the tap is ignored.
        if (owner.outer.callbacks == null)
            return;
        
        ActionCallback callback = owner.outer.callbacks.get(11);
        
        // For example, tapping position 2 passes an array holding parent.getItemAtPosition(2).
        if (callback != null)
            callback.invoke(new Object[]{parent.getItemAtPosition(position)});
    }
}
