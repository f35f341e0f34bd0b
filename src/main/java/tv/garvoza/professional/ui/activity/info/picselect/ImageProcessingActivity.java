/*
 * Full-screen crop screen. It loads the image named by the "URI" extra, scaled for a square as
 * wide as the screen, into a ClipView and sets a 1:1 crop ratio. When the user confirms, the
 * clipped bitmap is stored through BitmapStore and its URI is returned as "PIC_SELECT" with result
 * code 6. The "from" extra records which screen opened it; when it is "camera", the source file is
 * deleted after saving. Both values survive recreation through saved state.
 */
package tv.garvoza.professional.ui.activity.info.picselect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.BaseActivity;
import tv.garvoza.professional.ui.activity.info.picselect.view.ClipView;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.bitmap.BitmapStore;
import tv.garvoza.professional.utils.bitmap.ProcessingBitmapHolder;
import tv.garvoza.professional.utils.text.FileUtils;

/**
 * 图片编辑页面
 */
public class ImageProcessingActivity extends BaseActivity{
    public static final String logTag = "beyond\t"+ImageProcessingActivity.class.getSimpleName();
    private Uri imageUri;//图片uri
    private String from;//打开当前页面的界面

    private ClipView clipView;
    private Handler handler = new Handler();

    private int cropSize;//剪切区域大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before any content is set, which is
        // why it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_imageprocessing);
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.warnMessage(logTag,"onSaveInstanceState");
        if (imageUri!=null){
            outState.putParcelable("URI",imageUri);
            AppLog.warnMessage(logTag,"onSaveInstanceState mUri->"+imageUri);
        }
        if (from!=null){
            outState.putString("from",from);
            AppLog.warnMessage(logTag,"onSaveInstanceState from->"+from);
        }
    }


    void initView(){
        // The crop square matches the screen width. For example, a 1080-pixel-wide screen asks for
        // a bitmap sized for 1080×1080.
        cropSize = getResources().getDisplayMetrics().widthPixels;
        clipView = (ClipView)findViewById(R.id.clip_view);
        clipView.setOnImageClippedListener(new ClipView.OnImageClippedListener() {
            @Override
            public void onImageClipped(Bitmap bitmap) {
                // The clip is stored before the camera source is deleted, so the returned URI
                // points at the new copy.
                Uri uri = BitmapStore.insertImage(getContentResolver(),bitmap);
                if ("camera".equals(from)){
                    FileUtils.deleteFile(imageUri.getPath());
                }
                AppLog.warnMessage(logTag,"\t saveBitmap uri->"+uri);
                AppLog.warnMessage(logTag,"\t saveBitmap w->"+bitmap.getWidth());
                AppLog.warnMessage(logTag,"\t saveBitmap h->"+bitmap.getHeight());
                Intent intent = new Intent();
                intent.putExtra("PIC_SELECT",uri);
                setResult(6, intent);
                finish();
            }
        });
    }

    void initData(Bundle savedInstanceState){
        if (savedInstanceState==null){
            Bundle data = getIntent().getExtras();
            if (data!=null){
                imageUri = data.getParcelable("URI");
                from = data.getString("from");
            }
        }else{
            AppLog.warnMessage(logTag,"initData savedInstanceState->"+savedInstanceState);
            // These log the fields before they are restored on the next lines, so on a new
            // instance they show null.
            AppLog.warnMessage(logTag,"initData mUri->"+imageUri);
            AppLog.warnMessage(logTag,"initData from->"+from);
            imageUri = savedInstanceState.getParcelable("URI");
            from = savedInstanceState.getString("from");
        }
        // Runs for both fresh and restored instances, so the bitmap is decoded again from the URI
        // each time.
        Bitmap bitmap = ProcessingBitmapHolder.getInstance().getBitmap(this,new Point(cropSize,cropSize),imageUri);
        // Keeps any image the ClipView already holds instead of replacing it.
        if (!clipView.hasImage()) {
            clipView.setImageBitmap(bitmap);
        }
            // The 1:1 ratio is applied 200 ms after loading rather than at once, and matches the
            // square crop area.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clipView.setRatioAndIndex(1.0F, 1);
                }
            }, 200L);
    }

    /**
     * The public (View) signature is the form an android:onClick layout attribute calls. Cancel
     * finishes without setResult, so callers receive RESULT_CANCELED and do not forward anything.
     */
    public void OnControllerClick(View view){
        int resId = view.getId();
        switch (resId){
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.select_tv:
                if (clipView.canClip()){
                    // The clipped bitmap comes back through the listener set in initView, which
                    // saves it and finishes.
                    clipView.clipImage();
                }
                break;
        }
    }

}
