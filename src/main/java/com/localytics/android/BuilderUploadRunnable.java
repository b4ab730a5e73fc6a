/*
 * Lets UploadHandler.appendTo run later, on whichever thread executes this runnable, with the
 * stored handler and builder.
 */
package com.localytics.android;

class BuilderUploadRunnable implements Runnable
{
    final UploadHandler handler;
    final StringBuilder builder;
    
    BuilderUploadRunnable(UploadHandler handler, StringBuilder builder) 
    {
        this.handler = handler; 
        this.builder = builder; 
    }
    
    @Override
    public void run()
    {
        // The handler's state is read when run executes, not when the runnable is built.
        UploadHandler.appendTo(handler.state, builder);
    }
}
