/*
 * Saves a bitmap through PhotoSaver under a name built from the current time and returns the Uri
 * that PhotoSaver yields.
 */
package tv.garvoza.professional.utils.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import tv.garvoza.professional.utils.AppUtils;
import tv.garvoza.professional.utils.PhotoSaver;

public class BitmapStore {
    public static Uri insertImage(ContentResolver cr, Bitmap source) {
        // source must not be null, since its width and height are read here.
        return PhotoSaver.saveBitmap(cr, AppUtils.formatImageName(System.currentTimeMillis()), System.currentTimeMillis(), null, 0, source, source.getWidth(), source.getHeight());
    }
}
