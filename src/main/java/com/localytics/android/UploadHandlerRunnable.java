/*
 * Runs UploadHandler.process on the handler's state, read at the moment run executes.
 */
package com.localytics.android;

class UploadHandlerRunnable implements Runnable
{
    final UploadHandler handler;
    
    UploadHandlerRunnable(UploadHandler handler) { this.handler = handler; }
    
    @Override
    public void run()
    {
        UploadHandler.process(this.handler.state);
    }
}
