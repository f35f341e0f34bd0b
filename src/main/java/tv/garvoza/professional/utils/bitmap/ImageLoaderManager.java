/*
 * Sets up the Universal Image Loader singleton once and hands it out. getInstance uses
 * double-checked locking on the volatile field, so the first caller runs initImageLoader with the
 * application context and later callers get the same loader without locking. initImageLoader
 * builds the configuration, choosing an LRU disk cache in the resolved cache directory, with an
 * unlimited disk cache as fallback, and a memory cache sized from the heap limit.
 */
package tv.garvoza.professional.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import tv.garvoza.professional.WeiboLiveApplication;

public class ImageLoaderManager {

    private volatile static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    initImageLoader(WeiboLiveApplication.instance);
                    // Assigned only after init returns, so no thread sees a non-null field before
                    // configuration is done.
                    instance = ImageLoader.getInstance();
                }
            }
        }
        return instance;
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run one step below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 1);
        config.threadPoolSize(Runtime.getRuntime().availableProcessors() + 1);
        // LIFO takes the newest queued request first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 134217728 bytes is 128 MiB.
        config.diskCache(createDiskCache(context, BitmapUtils.getCachePath(context), 134217728));
        // 20 percent of the heap limit, e.g. 53687091 bytes for a 256 MiB limit.
        config.memoryCache(createMemoryCache(20));
        config.memoryCacheSizePercentage(10);
        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
        config.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build());
        ImageLoader.getInstance().init(config.build());
        L.writeLogs(false);
    }

    private static DiskCache createDiskCache(Context context, String cacheDir, long cacheSize) {
        File individualCacheDir = StorageUtils.getIndividualCacheDirectory(context);
        File cacheFile = null;
        // An empty path falls back to the library's per-app cache directory.
        if (!TextUtils.isEmpty(cacheDir)) {
            cacheFile = new File(cacheDir);
        } else {
            cacheFile = individualCacheDir;
        }
        DiskCache diskCache = null;
        try {
            diskCache = new LruDiskCache(cacheFile, individualCacheDir, new Md5FileNameGenerator(), cacheSize, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the LRU constructor threw; the fallback uses the same directories with no
        // size limit.
        if (diskCache == null) {
            diskCache = new UnlimitedDiskCache(cacheFile, individualCacheDir, new Md5FileNameGenerator());
        }
        return diskCache;
    }

    private static MemoryCache createMemoryCache(int percent) {
        return new LruMemoryCache((int) (percent / 100.0f * Runtime.getRuntime().maxMemory()));
    }
}
