/*
 * On click, opens a new OptionsDialog of the outer view, using the platform dialog theme.
 */
package com.localytics.android;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener
{
    final AnimatedView.AnimatedItemHolder owner;
    
    ShowDialogClickListener(AnimatedView.AnimatedItemHolder owner) { this.owner = owner; }
    
    @Override
    public void onClick(View view)
    {
        //Show the options dialog only when callbacks are set
        if (owner.outer.callbacks != null)
        {
            // Each click builds and shows a new dialog instance.
            owner.outer.new OptionsDialog(owner.outer.getContext(), android.R.style.Theme_Dialog).show();
        }
    }
}
