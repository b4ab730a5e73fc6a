/*
 * Declares the file operations as an interface: Okio sources and sinks, delete, rename, exists,
 * size and recursive clearing. SYSTEM is a shared instance of b, which works directly on
 * java.io.File.
 */
package com.squareup.okhttp.internal.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Sink;
import okio.Source;

public abstract interface a
{
  public static final a SYSTEM = new b();
  
  public abstract Source source(File file)
    throws FileNotFoundException;
  
  public abstract void rename(File from, File to);
  
  public abstract Sink sink(File file)
    throws FileNotFoundException;
  
  public abstract Sink appendingSink(File file)
    throws FileNotFoundException;
  
  public abstract void delete(File file);
  
  public abstract boolean exists(File file);
  
  public abstract long size(File file);
  
  public abstract void deleteContents(File directory)
    throws IOException;
}
