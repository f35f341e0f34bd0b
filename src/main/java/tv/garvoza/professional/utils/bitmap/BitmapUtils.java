/*
 * Resolves a cache directory, preferring external storage when it has a path and enough space, and
 * maps a content Uri to a File through its _data column.
 */
package tv.garvoza.professional.utils.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.utils.AppConstants;
import tv.garvoza.professional.utils.text.FileUtils;

public class BitmapUtils {
    static final String TAG = BitmapUtils.class.getSimpleName();

    public static final String getCachePath(Context context) {
        return getCachePathFor(context, AppConstants.picCacheDir);
    }

    public static final String getCachePathFor(Context context, String cacheName) {
        // Internal fallback; it ends with a slash but does not include cacheName.
        String cachePath = context.getCacheDir().getAbsolutePath() + "/";
        String externalPath = FileUtils.getExternalStoragePath();
        if (!TextUtils.isEmpty(externalPath) && FileUtils.hasEnoughSpace()) {
            // The external path and cacheName are joined with no separator added, so any slash
            // must come from one of them.
            cachePath = externalPath + cacheName;
        }
        if (!FileUtils.isPathExisting(cachePath)) {
            // Creates any missing parent directories too; the result of mkdirs is not checked.
            new File(cachePath).mkdirs();
        }
        return cachePath;
    }

    public static File getFileFromUri(Uri uri) {
        Cursor cursor = WeiboLiveApplication.instance.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        String picturePath = null;
        // Only the first row is read.
        if (cursor.moveToFirst()) {
            picturePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        }
        cursor.close();
        // Null when the uri has no row.
        return picturePath == null ? null : new File(picturePath);
    }
}
