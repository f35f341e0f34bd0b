/*
 * Shows the images of one directory as a RecyclerView grid of square cells. The adapter stores
 * bare file names, and each bind joins mDir with a name to form a local file URI for the shared
 * image loader. Every cell receives the same width-by-width layout params, computed once from the
 * screen width and the column count. Clicks on an image go to the optional listener along with the
 * holder and the bound position.
 */
package tv.garvoza.professional.ui.activity.info.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.adapter.OnItemClickListener;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mImages = new ArrayList<>();
    private DisplayImageOptions mOptions;

    /**
     * One instance shared by every cell, so all cells get the same square size.
     */
    private RecyclerView.LayoutParams mParams;

    /**
     * Put in front of each file name with no separator added, so it must end with one, for example
     * "/sdcard/DCIM/" + "a.jpg". When it is left empty, the names are used as given.
     */
    private String mDir = "";

    private OnItemClickListener mListener;

    /**
     * Cell side is width / colum in integer division, so a screen 1080 px wide with 4 columns
     * gives 270×270 cells. Any remainder pixels stay empty, and a colum of 0 throws
     * ArithmeticException.
     */
    public GalleryAdapter(Context context, int colum, OnItemClickListener listener){
        mInflater = LayoutInflater.from(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        mParams = new RecyclerView.LayoutParams(width / colum, width / colum);

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.camera_paster_default) // resource or drawable
                .showImageForEmptyUri(R.mipmap.camera_paster_default) // resource or drawable
                .showImageOnFail(R.mipmap.camera_paster_default) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        mListener = listener;
    }

    public void setImages(List<String> images){
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the view, so call it before setImages, whose notifyDataSetChanged then
     * binds with the new directory.
     */
    public void setDir(String dir){
        mDir = dir;
    }

    /**
     * Returns the live internal list; editing it changes what the adapter shows, with no
     * notification to the view.
     */
    public List<String> getImages(){
        return mImages;
    }

    public String getDir(){
        return mDir;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(mInflater.inflate(R.layout.item_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        String imageName = mImages.get(position);
        ImageLoaderManager.getInstance().displayImage(
                ImageDownloader.Scheme.FILE.wrap(mDir + imageName),
                holder.image, mOptions);

        // Replaced on every bind, so a recycled cell reports the position it was last bound to.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps do nothing.
                if(mListener != null) {
                    mListener.onItemClick(viewHolder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // Overrides whatever size the item layout declares, forcing the square cell.
            itemView.setLayoutParams(mParams);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
