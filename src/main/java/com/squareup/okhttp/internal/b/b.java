/*
 * Implements the file interface on java.io.File and Okio. The sink methods create missing parent
 * directories and retry once, delete and rename turn failures into IOExceptions that are thrown
 * unchecked through sneakyThrow, and deleteContents removes a tree depth first.
 */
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
  public Source source(File file)
    throws FileNotFoundException
  {
    return Okio.source(file);
  }
  
  @Override
  public Sink sink(File file)
    throws FileNotFoundException
  {
    try
    {
      return Okio.sink(file);
    }
    catch (FileNotFoundException e)
    {
      // A missing parent directory makes the open fail; the parents are created and the open is
      // retried once, and any exception from the retry reaches the caller.
      file.getParentFile().mkdirs();
    }
    return Okio.sink(file);
  }
  
  @Override
  public Sink appendingSink(File file)
    throws FileNotFoundException
  {
    try
    {
      return Okio.appendingSink(file);
    }
    catch (FileNotFoundException e)
    {
      file.getParentFile().mkdirs();
    }
    return Okio.appendingSink(file);
  }
  
  @Override
  public void delete(File file)
  {
    try
    {
      // A false return counts as an error only if the file still exists, so deleting a file that
      // is already missing succeeds.
      if ((!file.delete()) && (file.exists())) {
        throw new IOException("failed to delete " + file);
      }
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }
  
  @Override
  public boolean exists(File file)
  {
    return file.exists();
  }
  
  @Override
  public long size(File file)
  {
    return file.length();
  }
  
  @Override
  public void rename(File from, File to)
  {
    try
    {
      // The target is deleted first so that an existing destination is replaced; if that delete
      // fails, the rename is not attempted.
      delete(to);
      if (!from.renameTo(to)) {
        throw new IOException("failed to rename " + from + " to " + to);
      }
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }
  
  @Override
  public void deleteContents(File directory)
    throws IOException
  {
    File[] files = directory.listFiles();
    if (files == null) {
      throw new IOException("not a readable directory: " + directory);
    }
    int i = 0;
    int j = files.length;
    while (i < j)
    {
      File file = files[i];
      if (file.isDirectory()) {
        // Subdirectories are emptied before their own delete, since File.delete removes only empty
        // directories. The first failure stops the loop and leaves the later entries in place.
        deleteContents(file);
      }
      if (!file.delete()) {
        throw new IOException("failed to delete " + file);
      }
      i += 1;
    }
  }
  
  // Rethrows a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    throw (T)t;
  }
}
