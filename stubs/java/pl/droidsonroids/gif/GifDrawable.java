// Stand-in for android-gif-drawable (its native decoder is built only for Android's ABIs, so it
// cannot run here). It shows the GIF's first frame, decoded by BitmapFactory, and plays the
// animation's length instead of its frames: the duration is the sum of the frame delays read from
// the GIF's blocks, and when it has passed after creation the listeners are told, on the main
// thread. A resource that is not a GIF throws IOException.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends BitmapDrawable {
    private final int duration;
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private boolean completed;

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, readAll(res.openRawResource(id)));
    }

    private GifDrawable(Resources res, byte[] gif) throws IOException {
        super(res, firstFrame(gif));
        duration = totalDelay(gif);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                completed = true;
                for (AnimationListener l : new ArrayList<AnimationListener>(listeners)) {
                    l.onAnimationCompleted();
                }
            }
        }, duration);
    }

    /** The length of one pass of the animation, in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public boolean isAnimationCompleted() {
        return completed;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static Bitmap firstFrame(byte[] gif) throws IOException {
        Bitmap frame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        if (frame == null) throw new IOException("GIF cannot be decoded");
        return frame;
    }

    /** Walks the GIF's blocks and adds up the delays of its graphic control extensions (1/100 s). */
    private static int totalDelay(byte[] b) throws IOException {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') throw new IOException("not a GIF");
        int p = 13 + colorTableSize(b[10]);
        int delay = 0;
        while (p < b.length) {
            int block = b[p++] & 0xff;
            if (block == 0x3B) {
                return delay * 10;
            } else if (block == 0x21 && p < b.length) {
                int label = b[p++] & 0xff;
                if (label == 0xF9 && p + 3 < b.length) delay += (b[p + 2] & 0xff) | (b[p + 3] & 0xff) << 8;
                p = skipSubBlocks(b, p);
            } else if (block == 0x2C && p + 9 < b.length) {
                p += 9 + colorTableSize(b[p + 8]);
                p = skipSubBlocks(b, p + 1);
            } else {
                throw new IOException("broken GIF at byte " + (p - 1));
            }
        }
        throw new IOException("GIF without an end");
    }

    private static int colorTableSize(byte flags) {
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 7) + 1);
    }

    private static int skipSubBlocks(byte[] b, int p) {
        while (p < b.length && b[p] != 0) p += (b[p] & 0xff) + 1;
        return p + 1;
    }
}
