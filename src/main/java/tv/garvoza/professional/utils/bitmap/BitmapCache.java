package tv.garvoza.professional.utils.bitmap;

public class BitmapCache {
    /**
     * Holds the shared instance, which starts as null.
     */
    private static BitmapCache instance = null;
}
