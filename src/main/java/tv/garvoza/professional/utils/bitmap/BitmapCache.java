/*
 * Holds bitmaps in a string-keyed LRU cache whose capacity is counted in bytes of pixel data.
 */
package tv.garvoza.professional.utils.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = null;

    private final LruCache<String, Bitmap> cache;

    BitmapCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weight in bytes: 400 row bytes × 100 rows counts as 40000, so maxSize must be
                // given in bytes too.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
}
