package tv.garvoza.professional.utils.text;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import tv.garvoza.professional.utils.AppConstants;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.AppUtils;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Free bytes external storage must have for the app to cache files there.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root without a trailing separator, or null when it is not mounted.
     */
    public static String getExternalStoragePath() {
        return AppUtils.getExternalStorageDirPath();
    }

    public static boolean hasEnoughSpace() {
        if (!isExternalStorageMounted()) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= MIN_FREE_BYTES;
    }

    public static boolean isPathExisting(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A file path for a file:// uri, or for a content:// uri whose provider gives its "_data"
     * column; null otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex("_data");
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Writes the stack trace to AppConstants.crashLogDir, or to the app's own files when external
     * storage is not mounted, in a file named after the current time.
     */
    public static void saveErrorLog(Context context, Throwable ex) {
        File dir = isExternalStorageMounted() || context == null
                ? new File(AppConstants.crashLogDir) : new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.error(TAG, "saveErrorLog: cannot create " + dir);
            return;
        }
        File file = new File(dir, AppUtils.formatNow("yyyy-MM-dd_HH-mm-ss") + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(AppUtils.formatNow(AppConstants.dateTimePattern));
            ex.printStackTrace(writer);
        } catch (IOException e) {
            AppLog.error(TAG, "saveErrorLog -> " + e);
        }
    }
}
