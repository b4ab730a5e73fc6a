package com.squareup.okhttp.internal.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.aa;
import okio.z;

public abstract interface a
{
  /**
   * Shared default instance. b has no fields, so one instance can serve every caller.
   */
  public static final a a = new b();
  
  public abstract aa a(File paramFile)
    throws FileNotFoundException;
  
  /**
   * Replaces the second file with the first. The default implementation deletes the target before
   * renaming.
   */
  public abstract void a(File paramFile1, File paramFile2);
  
  public abstract z b(File paramFile)
    throws FileNotFoundException;
  
  public abstract z c(File paramFile)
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
