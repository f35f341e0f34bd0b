package tv.garvoza.professional.utils.bitmap.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java, for any radius: the source is scaled down so the radius there is
 * about 8 pixels, blurred with three box passes each way (close to a Gaussian), and scaled back
 * up. The source bitmap is left as it was.
 */
public class BitmapBlurrer {
    private static final int SMALL_RADIUS = 8;

    public Bitmap blur(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int scale = Math.max(1, Math.round(radius / SMALL_RADIUS));
        int w = Math.max(1, width / scale);
        int h = Math.max(1, height / scale);
        int r = Math.max(1, Math.round(radius / scale));

        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != source) {
            small.recycle();
        }

        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, 1, w);
            boxBlur(buffer, pixels, h, w, r, w, 1);
        }

        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (w == width && h == height) {
            return blurred;
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        blurred.recycle();
        return result;
    }

    /**
     * Averages each pixel with the r pixels on either side along one direction, edges repeated.
     * step is the index distance between neighbours on a line, lineStep between lines; length
     * pixels per line, lines lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int leaving = in[start + clamp(i - r, length) * step];
                int entering = in[start + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
