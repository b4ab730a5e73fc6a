/*
 * Handles taps on the options dialog's rows by position. Row 0 calls
 * BackgroundReceiver.setEnabled(false) and then resets the outer view. Rows 1, 2 and 3 fire the
 * callbacks stored under keys 12, 13 and 14, passing null. Any other position only closes the
 * dialog, and every path ends by dismissing it.
 */
package com.localytics.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener
{
    final AnimatedView.OptionsDialog owner;
    
    DialogItemClickListener(AnimatedView.OptionsDialog owner) { this.owner = owner; }
    
    //AdapterView item click listener
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ActionCallback callback;
        
        if (position == 0)
        {
            // Row 0 never reads the callback map, so it still works when callbacks is null.
            BackgroundReceiver.setEnabled(false);
            owner.outer.reset();
        }
        else if (position == 1)
        {
            // With no callback map, or no entry under the key, the row does nothing, but the
            // dialog still closes.
            if (owner.outer.callbacks != null)
            {
                callback = owner.outer.callbacks.get(12);
                
                if (callback != null)
                    callback.invoke(null);
            }
        }
        else if (position == 2)
        {
            if (owner.outer.callbacks != null)
            {
                callback = owner.outer.callbacks.get(13);
                
                if (callback != null)
                    callback.invoke(null);
            }
        }
        else if (position == 3)
        {
            if (owner.outer.callbacks != null)
            {
                callback = owner.outer.callbacks.get(14);
                
                if (callback != null)
                    callback.invoke(null);
            }
        }
        
        //Dismiss the menu
        owner.dismiss();
    }
}
