/*
 * Keeps one shared decoded bitmap with the Uri it came from, a target size and the EXIF rotation
 * found. getBitmap decodes only when handed a Uri different from the last one and otherwise
 * returns the held bitmap. Decoding subsamples the file toward the target size, then scales it to
 * fit and rotates it by its EXIF orientation.
 */
package tv.garvoza.professional.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.text.FileUtils;

public class ProcessingBitmapHolder {
    private static ProcessingBitmapHolder instance = new ProcessingBitmapHolder();
    private Bitmap bitmap;
    private int orientation;
    private Point size = new Point(0, 0);
    private Uri uri;

    private ProcessingBitmapHolder() {
    }

    public static ProcessingBitmapHolder getInstance() {
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        // Null is ignored; clearing uri makes the next getBitmap with any non-null Uri decode
        // again instead of returning this bitmap.
        if (bitmap != null) {
            this.uri = null;
            this.bitmap = bitmap;
        }
    }

    public Bitmap getBitmap(Context context, Point originPoint, Uri uri) {
        if (originPoint != null) {
            // The Point reference itself is stored and stays in use for later decodes that pass
            // null.
            this.size = originPoint;
        }
        // A null Uri returns whatever is held, possibly null.
        if (uri == null || uri.equals(this.uri)) {
            return this.bitmap;
        }
        this.uri = uri;
        this.bitmap = decodeBitmap(context, this.size.x, this.size.y, uri);
        return this.bitmap;
    }

    //边缩放边滤减，返回符合大小范围的标准图
    private Bitmap decodeBitmap(Context context, int w, int h, Uri uri) {
        String path = FileUtils.getPathFromUri(context, uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (w <= 0 || h <= 0) {
            // No size was ever given: the image keeps its own size (1 if unreadable).
            w = Math.max(opts.outWidth, 1);
            h = Math.max(opts.outHeight, 1);
        }

        //计算缩放大小
        int widthRatio = opts.outWidth / w;
        int heightRatio = opts.outHeight / h;

        // Integer ratios; e.g. 4000×3000 into 1080×1920 gives 3 and 1, so sample size 3, which the
        // decoder may round down to 2.
        int singleSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        // An image already smaller than the target gives ratio 0, clamped to 1.
        singleSampleSize = singleSampleSize < 1 ? 1 : singleSampleSize;

        //开始读入图片
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = singleSampleSize;

        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        float scale1 = ((w * 1.0f) / (bmp.getWidth() * 1.0f));
        float scale2 = ((h * 1.0f) / (bmp.getHeight() * 1.0f));
        // The smaller factor fits the bitmap inside w×h and keeps its aspect; decoded at 2000×1500
        // that is 0.54, giving 1080×810, and it exceeds 1 for small images.
        float scale = scale1 < scale2 ? scale1 : scale2;
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e1) {
            // Unreadable EXIF data leaves the rotation at 0 and decoding continues.
            e1.printStackTrace();
        }
        this.orientation = degree;
        AppLog.error("ProcessingBitmapHolder", "getBitmap:" + opts.outWidth + "x" + opts.outHeight + " orientation:" + degree);
        // A new bitmap is made only when rotation or scaling applies; rotation goes first, then
        // the uniform scale.
        if (degree != 0 || scale != 1.0f) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            m.postScale(scale, scale);
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            bmp = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, m, true);
        }
        return bmp;
    }

}
