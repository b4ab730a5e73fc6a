/*
 * Turns a content Uri into a file system path by reading the media DATA column. On KitKat and
 * later, document Uris are resolved by looking up their id among external images, and any other
 * Uri is queried directly. A failure returns "" on the document route and null on the direct
 * route, so callers must handle both.
 */
package com.ralranix.imageeraser;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtils {

  public static String getPath(Context context, Uri uri) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
      return getMediaDocumentPath(context, uri);
    }
    return getDataColumn(context, uri);
  }

  /**
   * Returns null when the query yields no cursor or no rows.
   */
  public static String getDataColumn(Context context, Uri uri) {
    String[] projection = {MediaStore.MediaColumns.DATA};
    String filePath = null;
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
    if (cursor == null) return filePath;
    // Only the first row is read, and the cursor is closed before returning.
    if (cursor.moveToFirst()) {
      filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
    }
    cursor.close();
    return filePath;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static String getMediaDocumentPath(Context context, Uri uri) {
    String docId = DocumentsContract.getDocumentId(uri);
    // An id such as "image:42" splits into ["image", "42"], and the part after the colon becomes
    // the _id. The lookup always uses the external images table, whatever the prefix.
    String[] split = docId.split(":");
    // Starts empty rather than null, so a document with no matching image row, an id without a
    // colon or no cursor returns "".
    String filePath = "";
    if (split.length < 2) return filePath;
    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projection = {MediaStore.Images.Media.DATA};
    Cursor cursor = context.getContentResolver().query(contentUri, projection, "_id=?", new String[] {
        split[1]
    }, null);
    if (cursor == null) return filePath;
    int columnIndex = cursor.getColumnIndex(projection[0]);
    if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
    cursor.close();
    return filePath;
  }
}
