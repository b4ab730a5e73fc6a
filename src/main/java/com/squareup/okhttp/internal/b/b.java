package com.squareup.okhttp.internal.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Okio;
import okio.Sink;
import okio.Source;

final class b
  implements a
{
  @Override
  public Source a(File paramFile)
    throws FileNotFoundException
  {
    return Okio.source(paramFile);
  }
  
  @Override
  public Sink b(File paramFile)
    throws FileNotFoundException
  {
    try
    {
      return Okio.sink(paramFile);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      // The first open can fail only because the parent directory is missing, so create it and
      // retry once. A second failure propagates to the caller.
      paramFile.getParentFile().mkdirs();
    }
    return Okio.sink(paramFile);
  }
  
  @Override
  public Sink c(File paramFile)
    throws FileNotFoundException
  {
    try
    {
      return Okio.appendingSink(paramFile);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      paramFile.getParentFile().mkdirs();
    }
    return Okio.appendingSink(paramFile);
  }
  
  @Override
  public void d(File paramFile)
  {
    try
    {
      // A failed delete counts as success when the file no longer exists, so deleting a missing
      // file does nothing.
      if ((!paramFile.delete()) && (paramFile.exists())) {
        throw new IOException("failed to delete " + paramFile);
      }
    }
    catch (Throwable localThrowable)
    {
      // Rethrown unchecked so the interface method need not declare IOException.
      throw sneakyThrow(localThrowable);
    }
  }
  
  @Override
  public boolean e(File paramFile)
  {
    return paramFile.exists();
  }
  
  @Override
  public long f(File paramFile)
  {
    return paramFile.length();
  }
  
  @Override
  public void a(File paramFile1, File paramFile2)
  {
    try
    {
      // renameTo is platform-dependent when the destination exists, so the destination is removed
      // first. A failure at either step surfaces as IOException.
      d(paramFile2);
      if (!paramFile1.renameTo(paramFile2)) {
        throw new IOException("failed to rename " + paramFile1 + " to " + paramFile2);
      }
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }
  
  @Override
  public void g(File paramFile)
    throws IOException
  {
    // listFiles returns null for a path that is not a directory or cannot be read.
    File[] arrayOfFile = paramFile.listFiles();
    if (arrayOfFile == null) {
      throw new IOException("not a readable directory: " + paramFile);
    }
    int i = 0;
    int j = arrayOfFile.length;
    while (i < j)
    {
      File localFile = arrayOfFile[i];
      // Subdirectories are emptied first because File.delete refuses a non-empty directory.
      if (localFile.isDirectory()) {
        g(localFile);
      }
      if (!localFile.delete()) {
        throw new IOException("failed to delete " + localFile);
      }
      i += 1;
    }
  }
  
  // Rethrows a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
