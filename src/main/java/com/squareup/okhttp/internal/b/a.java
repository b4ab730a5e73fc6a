package com.squareup.okhttp.internal.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Sink;
import okio.Source;

public abstract interface a
{
  /**
   * Shared default instance. b has no fields, so one instance can serve every caller.
   */
  public static final a a = new b();
  
  public abstract Source a(File paramFile)
    throws FileNotFoundException;
  
  /**
   * Replaces the second file with the first. The default implementation deletes the target before
   * renaming.
   */
  public abstract void a(File paramFile1, File paramFile2);
  
  public abstract Sink b(File paramFile)
    throws FileNotFoundException;
  
  public abstract Sink c(File paramFile)
    throws FileNotFoundException;
  
  public abstract void d(File paramFile);
  
  public abstract boolean e(File paramFile);
  
  public abstract long f(File paramFile);
  
  /**
   * Deletes everything inside the given directory but keeps the directory itself.
   */
  public abstract void g(File paramFile)
    throws IOException;
}
