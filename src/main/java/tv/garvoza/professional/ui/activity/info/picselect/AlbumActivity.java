/*
 * Lists the device's image folders and starts the pick-and-crop chain when one is tapped. A
 * background thread queries the media store for JPEG and PNG rows, groups them by parent directory
 * into AlbumFolder entries, and pushes the growing list to the adapter on the UI thread. Tapping a
 * folder lists its image files and opens GalleryActivity with request code 4. When result code 6
 * comes back, the activity hands that same Intent, which carries the "PIC_SELECT" URI, to its own
 * caller and finishes.
 */
package tv.garvoza.professional.ui.activity.info.picselect;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.BaseActivity;
import tv.garvoza.professional.ui.activity.info.adapter.FolderAdapter;
import tv.garvoza.professional.utils.AppLog;

/**
 * 相册activity
 */
public class AlbumActivity extends BaseActivity{
    private static final String logTag = "beyond\t"+AlbumActivity.class.getSimpleName();
    private ListView folderList;
    private FolderAdapter folderAdapter;
    /**
     * Keeps each folder from being added more than once, since the cursor returns one row per
     * image. It is set to null when the scan thread ends.
     */
    private HashSet<String> scannedDirs = new HashSet<>();//记录已经扫描过的文件夹
    /**
     * The scan thread appends to this list, and it is the same list object given to the adapter in
     * initFolderAdapter.
     */
    private List<AlbumFolder> folders = new ArrayList<>();
    private List<String> imagePaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // initView must run first because the scan started by initData posts updates to
        // folderAdapter, which initView creates.
        initView();
        initData();
    }


    void initView(){
        folderList = (ListView)findViewById(R.id.folder_list);
        initFolderAdapter();
    }


    void initData(){
        loadAllFolder();
    }


    void initFolderAdapter(){
        folderAdapter = new FolderAdapter(this);
        folderAdapter.setFolders(folders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumFolder folder = folderAdapter.getFolder(position);
                // Returns bare file names chosen by a case-sensitive suffix match, so "a.jpg" is
                // listed but "a.JPG" is not.
                List<String> images = Arrays.asList(new File(folder.getPath()).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
                    }
                }));
                Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                // The cast works because the list from Arrays.asList implements Serializable.
                intent.putExtra("imgs", (Serializable) images);
                // The trailing slash lets GalleryActivity build a full path by concatenation, for
                // example "/sdcard/DCIM" + "/" + "a.jpg".
                intent.putExtra("dir", folder.getPath()+"/");
                startActivityForResult(intent,4);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.warnMessage(logTag,"\t onActivityResult:requestCode->"+requestCode+";resultCode->"+resultCode);
        // Only a result of 6 (set by ImageProcessingActivity after a clip) for request 4 is passed
        // on. Any other result leaves this screen open.
        if (requestCode==4&&resultCode==6){
            Bundle bundle = data.getExtras();
            if (bundle!=null){
                Uri uri = bundle.getParcelable("PIC_SELECT");
                AppLog.warnMessage(logTag,"\t onActivityResult uri->"+uri);
            }
            setResult(6, data);
            finish();
        }
    }

    void loadAllFolder(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                // The two placeholders match either MIME type. The sort on DATE_MODIFIED has no
                // direction, so rows come back in ascending order.
                Cursor cursor = contentResolver.query(imgUri,null,MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?",
                        new String[]{"image/jpeg","image/png"},MediaStore.Images.Media.DATE_MODIFIED);
                if (cursor!=null){
                    while (cursor.moveToNext()){
                        // The DATA column holds the file-system path of the image.
                        String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        File imgFile = new File(imgPath);
                        String imgDir = imgFile.getParentFile().getAbsolutePath();
                        File folderFile = new File(imgDir);
                        // The list length counts every entry, not only images. A directory with no
                        // images but one other file still passes this check.
                        if (folderFile.isDirectory() && folderFile.list().length>0){
                            if (!scannedDirs.contains(imgDir)){
                                scannedDirs.add(imgDir);
                                AppLog.warnMessage(logTag,"\t add folder dir-> "+imgDir);
                                AlbumFolder folder = new AlbumFolder();
                                folder.setPath(imgDir);
                                // The cover is the first row seen for this directory, which given
                                // the sort is its least recently modified image.
                                folder.setCoverPath(imgPath);
                                // Only names with image suffixes are counted. For example, a
                                // folder holding 3 .jpg files and 1 .txt file gets a count of 3.
                                folder.setImageCount(folderFile.list(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return filename!=null&&(filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
                                    }
                                }).length);
                                folders.add(folder);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        folderAdapter.setFolders(folders);
                                    }
                                });
                            }
                        }
                    }
                    cursor.close();
                }
                // The set is not reused once the scan has finished.
                scannedDirs = null;
            }
        }).start();
    }

}
