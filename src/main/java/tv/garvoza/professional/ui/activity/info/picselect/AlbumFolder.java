/*
 * Describes one image directory: its path, a display name taken from that path, the cover image
 * path and the image count. Two folders are equal, and hash the same, only by path.
 */
package tv.garvoza.professional.ui.activity.info.picselect;

/**
 * 文件夹相册
 */
public class AlbumFolder {
    private String path;//文件夹路径
    private String coverPath;//文件封面
    private String name;
    private int imageCount;//图片数量

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // The name is the text after the last "/", so "/sdcard/DCIM/Camera" gives "Camera", and a
        // path ending in "/" gives an empty name. The path must not be null.
        name = path.substring(path.lastIndexOf("/")+1);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumFolder that = (AlbumFolder) o;

        // Cover and count are ignored, so two folders with the same path are equal.
        return path.equals(that.path);

    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
