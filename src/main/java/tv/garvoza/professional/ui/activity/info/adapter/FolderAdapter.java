/*
 * Shows photo album folders as list rows, each with a cover image loaded from a local file path,
 * the folder name and its image count. setFolders replaces the adapter's own list and refreshes
 * the view. getView reuses recycled rows through a FolderViewHolder kept in the view tag. A row
 * whose folder equals selectedFolder gets a flat grey background; every other row gets the
 * selector drawable.
 */
package tv.garvoza.professional.ui.activity.info.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.activity.info.picselect.AlbumFolder;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Folder whose row is drawn highlighted; matched with equals in getView, and null highlights
     * no row.
     */
    private AlbumFolder selectedFolder;
    
    /**
     * The adapter's own list: setFolders copies entries into it, so later changes to the caller's
     * list have no effect until setFolders is called again.
     */
    private List<AlbumFolder> folders = new ArrayList<>();

    /**
     * Shared by every row: the placeholder covers loading, an empty path and a failed load, and
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions options;

    public FolderAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.camera_paster_default) // resource or drawable
                .showImageForEmptyUri(R.mipmap.camera_paster_default) // resource or drawable
                .showImageOnFail(R.mipmap.camera_paster_default) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Clears first, then copies; mFolders must not be null, or addAll throws after the old entries
     * are already gone.
     */
    public void setFolders(List<AlbumFolder> mFolders) {
        folders.clear();
        folders.addAll(mFolders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public AlbumFolder getFolder(int position) {
        return folders.get(position);
    }

    /**
     * IDs are positions, so they name a slot in the list, not a particular folder.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_folder_item, parent, false);
            holder = new FolderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        AlbumFolder folder = folders.get(position);
        ImageLoaderManager.getInstance().displayImage(
                ImageDownloader.Scheme.FILE.wrap(folder.getCoverPath()),
                holder.coverImage, options);

        holder.nameText.setText(folder.getName());
        // Appending "" turns the count into a String; passing the bare int to setText would be
        // treated as a string resource id.
        holder.countText.setText(folder.getImageCount() + "");

        // Both branches set a background because a recycled row still carries the last one it was
        // given.
        if(selectedFolder != null && selectedFolder.equals(folder)) {
            holder.folderLayout.setBackgroundColor(0xffebebeb);
        } else {
            holder.folderLayout.setBackgroundResource(R.drawable.selector_camera_gallery_folder_bg);
        }

        return convertView;
    }

    /**
     * Caches the four child lookups so a recycled row is not searched again on each bind.
     */
    public class FolderViewHolder {
        RelativeLayout folderLayout;
        ImageView coverImage;
        TextView nameText;
        TextView countText;

        public FolderViewHolder(View view) {
            folderLayout = (RelativeLayout) view.findViewById(R.id.folder_layout);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            nameText = (TextView) view.findViewById(R.id.name);
            countText = (TextView) view.findViewById(R.id.count);
        }
    }
}
