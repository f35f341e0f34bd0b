package tv.garvoza.professional.ui.activity.controlroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 模糊仙子 兼容高斯模糊
 * */
public class BlurFairy {

    /**
     * The output keeps the reduced size. For example, a scale of 0.25 on a 400x200 source returns
     * a 100x50 blurred bitmap.
     */
    private float mBitmapScale = 1f;//降分辨率，加快效率
    private float mBlurRadius = 1f;//高斯半径 0~25
    /**
     * These are static, so all instances share one RenderScript and one cached input.
     */
    private static Bitmap mLastInput;
    private static RenderScript mCachedRenderScript;

    public BlurFairy(){
    }

    /**应用原始bitmap的缩放比例*/
    public BlurFairy setBitmapScale(float scalePercent){
        mBitmapScale = scalePercent;
        return this;
    }

    /**高斯函数的半径*/
    public BlurFairy setRadius(float radius){
        mBlurRadius = radius;
        return this;
    }

    //缓存并重用RS
    private RenderScript getRenderScript(Context context){
        // It is created once from the application and never destroyed. The context must be an
        // Activity, or the cast throws.
        if (mCachedRenderScript == null) {
            mCachedRenderScript = RenderScript
              .create(((Activity)context).getApplication());
        }
        return mCachedRenderScript;
    }

    /*
    * 不成功便成仁，使用时注意捕获可能的异常
    * */
    public Bitmap blur(Context context, Bitmap src) throws NoSuchMethodError,
      ClassNotFoundException,
      NoSuchMethodException{
        // This recycles the previous scaled input, not the bitmap returned last time.
        tryClearLastCache();

        // A scale that rounds a side to 0 makes createScaledBitmap throw.
        int scaleWidth = Math.round((float)src.getWidth() * mBitmapScale);
        int scaleHeight = Math.round((float)src.getHeight() * mBitmapScale);
        Bitmap zoomed = Bitmap.createScaledBitmap(src, scaleWidth, scaleHeight, false);

        Bitmap ret = zoomed.createBitmap(zoomed);//一个加速点

        RenderScript rs = getRenderScript(context);//reuse

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, zoomed);
        Allocation allOut = Allocation.createFromBitmap(rs, ret);

        // Set the radius of the blur
        blurScript.setRadius(mBlurRadius);//blur on the [0;25] range

        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(ret);

        // The input is kept rather than recycled now; it is freed at the start of the next blur or
        // in destroy. At scale 1 scaling may return the caller's own bitmap, which is never kept.
        mLastInput = zoomed != src ? zoomed : null;
        return ret;
    }

    public Bitmap blurSafely(Context context, Bitmap src) {
        try {
            return blur(context, src);
        } catch (NoSuchMethodError noSuchMethodError) {
            noSuchMethodError.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // On failure the source is returned unchanged, and the cached input is dropped without
        // being recycled.
        mLastInput = null;
        return src;
    }

    /**
     * The field is cleared only when recycle succeeds.
     */
    public void tryClearLastCache(){
        //RS 内部的 bitmap 不主动回收，程序自行维护，否则图片结果为空！
        if(mLastInput != null && !mLastInput.isRecycled()){
            try{
                mLastInput.recycle();
                mLastInput = null;
            }catch(Exception e){
                e.printStackTrace();
            }catch(Error e){
                e.printStackTrace();
            }
        }
    }

    public void destroy(){
        tryClearLastCache();
    }
}
