package tv.garvoza.professional.utils.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCache$1 extends LruCache<String, Bitmap> {
    final BitmapCache outer;

    BitmapCache$1(BitmapCache outer, int maxSize) {
        super(maxSize);
        this.outer = outer;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Size is in bytes, so maxSize is a byte budget; 100 rows of 400 bytes count as 40000.
        return value.getRowBytes() * value.getHeight();
    }
}
