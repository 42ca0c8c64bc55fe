/*
 * Helpers for images and their files on Android. They resolve colour resources, and decode a file
 * into a smaller bitmap in two BitmapFactory passes: the first reads only the bounds, and the
 * second decodes with a power-of-two sample size. They also write a bitmap to a JPEG file and
 * return its Uri, and turn gallery or picker Uris into file paths. FileOp tries document-provider,
 * MediaStore and file-scheme resolution, and falls back to copying the content into the cache
 * directory. getRealPathFromURI reuses FileOp.getDataColumn for non-file Uris. No state is kept
 * between calls, and closeQuietly is the shared way streams are closed.
 */
package org.evrania.business.main.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Класс для работы с изображениями: цвета ресурсов, уменьшенные копии, пути к файлам.
 */

public class ImageUtils {

    /**
     * ContextCompat resolves the colour resource id to an ARGB int, and also works below API 23,
     * where Context.getColor does not exist.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Decodes the file at path, sampled down by a power of two so that both sides stay at least
     * reqWidth x reqHeight. Returns null when the path is null or the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // An empty path is refused like a null one, before BitmapFactory is called.
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass decodeFile allocates no pixels and returns null; it only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This flag must be cleared, or the second decodeFile would again return only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The loop halves the size while the halved image still covers the request. For a 4000x3000
     * file and a 1000x750 request, the halves are 2000x1500. With sample 1, 1500>=750 and
     * 2000>=1000, so the sample becomes 2. With sample 2, 750>=750 and 1000>=1000, so it becomes
     * 4. With sample 4, 375<750, so the loop stops at 4 and the decode gives exactly 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // When both sides already fit, the sample size stays 1, because BitmapFactory never scales
        // up.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Saves the bitmap as a JPEG in the app's picture folder and returns its file Uri, or null if
     * it cannot be written.
     */
    public static Uri getImagePath(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The app-specific external pictures folder can be null when external storage is
        // unavailable, so internal storage is used instead.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        // mkdirs is tried only when the folder is missing; if it fails, no file is written and the
        // method returns null.
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The image is written as JPEG at quality 100; JPEG carries no alpha, so transparent
            // pixels are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on the success path and also after the catch returns null, so the stream
            // is closed either way.
            closeQuietly(out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind uri: the path itself for a file Uri, the MediaStore data column for a
     * content Uri. Null if it cannot be found.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri's path is returned without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Every other scheme goes to a MediaStore query with no selection, so the Uri itself must
        // point at a single row; provider errors come back as null.
        return FileOp.getDataColumn(context, uri, null, null);
    }

    /**
     * Null streams are accepted, and IOException from close is swallowed, so a close failure in a
     * finally block cannot replace the value already being returned.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Разрешение Uri, полученного из галереи, в путь к файлу.
     */
    public static class FileOp {

        /**
         * Handles file Uris, MediaStore content Uris and the document Uris of the system picker
         * (external storage, downloads, media). Content that has no file behind it is copied to
         * the app's cache and that copy's path is returned. Null if nothing works.
         */
        @SuppressLint("NewApi")
        public static String getPath(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            // Document Uris also use the content scheme, so they are tested first. If
            // getDocumentPath gives null, the content and file branches are skipped and the copy
            // below is tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                String path = getDocumentPath(context, uri);
                if (path != null) {
                    return path;
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                String path = getDataColumn(context, uri, null, null);
                // A path reported by MediaStore is used only if the file is there; otherwise the
                // content is copied.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            // Reached for unresolved document Uris, content Uris without an existing path, and
            // unknown schemes; the copy needs only an input stream from the ContentResolver.
            return copyToCache(context, uri);
        }

        @SuppressLint("NewApi")
        private static String getDocumentPath(Context context, Uri uri) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = documentId.split(":");
                // Only the primary volume is mapped. For example, "primary:DCIM/a.jpg" becomes the
                // external storage root plus "/DCIM/a.jpg". Ids of other volumes give null, which
                // leads to the cache copy.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (documentId.startsWith("raw:")) {
                    // Ids that start with "raw:" already hold an absolute path, so the
                    // four-character prefix is removed.
                    return documentId.substring(4);
                }
                // A numeric id is appended to the public downloads Uri; a non-numeric id gives
                // NumberFormatException, which yields null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form type:rowId. An id without a colon leaves the whole id in
                // split[0], which matches no type, so null is returned before split[1] is read.
                String[] split = documentId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                if (split.length < 2) {
                    return null;
                }
                // The row id is passed as a bound selection argument for _id instead of being
                // written into the query text.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }

        static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
            // The DATA column name is the same in the image, video and audio tables, so this one
            // column serves every media type above.
            String column = MediaStore.Images.Media.DATA;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
                // Only the first row is read; an empty cursor gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(column);
                    // getColumnIndex returns -1 when the provider has no such column, which also
                    // gives null.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return inside the try
                // block.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        private static String copyToCache(Context context, Uri uri) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                // The copy always gets a .jpg name, whatever the content type. The timestamp keeps
                // repeated attachments apart.
                File file = new File(context.getCacheDir(), "attach_" + System.currentTimeMillis() + ".jpg");
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return file.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Both streams are closed whether the copy succeeded or failed.
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

}
