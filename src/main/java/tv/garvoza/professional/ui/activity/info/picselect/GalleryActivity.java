/*
 * Shows the image file names of one directory in a four-column grid and opens
 * ImageProcessingActivity for the tapped image with request code 5. The name list and directory
 * come from the "imgs" and "dir" extras on first creation, or from saved state after recreation.
 * onSaveInstanceState writes them back under the same keys. A result of 6 is forwarded unchanged
 * to this activity's caller.
 */
package tv.garvoza.professional.ui.activity.info.picselect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.adapter.OnItemClickListener;
import tv.garvoza.professional.ui.activity.BaseActivity;
import tv.garvoza.professional.ui.activity.info.adapter.GalleryAdapter;
import tv.garvoza.professional.utils.AppLog;

/**
 * 图片列表activity
 */
public class GalleryActivity extends BaseActivity{
    public static final String logTag = "beyond\t"+GalleryActivity.class.getSimpleName();
    private RecyclerView imageList;
    private GalleryAdapter adapter;
    private List<String> images = new ArrayList<>();
    private String dir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imgs",(Serializable)images);
        outState.putString("dir",dir);
    }

    void initView(){
        imageList = (RecyclerView)findViewById(R.id.img_rv);
        adapter = new GalleryAdapter(this, 4, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The directory already ends in "/", so this gives a full path such as
                // "/sdcard/DCIM/a.jpg".
                String path = adapter.getDir()+adapter.getImages().get(position);
                Intent intent = new Intent(GalleryActivity.this, ImageProcessingActivity.class);
                intent.putExtra("URI", Uri.fromFile(new File(path)));
                startActivityForResult(intent,5);
            }
        });
        imageList.setHasFixedSize(true);
        // Uses four columns, the same count passed to the adapter above.
        GridLayoutManager manager = new GridLayoutManager(this,4);
        imageList.setLayoutManager(manager);
        imageList.setAdapter(adapter);
    }

    void initData(Bundle savedInstanceState){
        // Saved state takes priority when the activity is recreated; the Intent is read only on
        // first creation.
        if (savedInstanceState==null){
            Intent intent = getIntent();
            if (intent!=null){
                images = (List<String>)intent.getSerializableExtra("imgs");
                dir = intent.getStringExtra("dir");
            }
        }else {
            images = (List<String>) savedInstanceState.getSerializable("imgs");
            dir = savedInstanceState.getString("dir");
        }
        // The adapter is refilled on every creation, because the saved list and directory are
        // restored into fields.
        adapter.setDir(dir);
        adapter.setImages(images);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.warnMessage(logTag,"\t onActivityResult:requestCode->"+requestCode+";resultCode->"+resultCode);
        // Request 5 is the crop screen launched from the grid, and 6 is the result code it sets
        // after saving a clip.
        if (requestCode==5&&resultCode==6){
            Bundle bundle = data.getExtras();
            if (bundle!=null){
                Uri uri = bundle.getParcelable("PIC_SELECT");
                AppLog.warnMessage(logTag,"\t onActivityResult uri->"+uri);
            }
            setResult(6, data);
            finish();
        }
    }
}
