/*
 * Saves a bitmap as a JPEG named after title in the app directory, adds EXIF tags, and registers
 * the file in the media store. It returns the new content Uri or null. The steps run in this order
 * because the EXIF update rewrites the file in place, and the store row points at that same path.
 * A failed write deletes the file and a failed EXIF update is only logged; the store insert runs
 * only if a readable, non-empty file remains.
 */
package tv.garvoza.professional.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoSaver {
	public static Uri saveBitmap(ContentResolver contentResolver, String title, long date, Location location, int orientation, Bitmap bitmap, int width, int height){
		File f = new File(AppConstants.appDir);
		// Creates the whole directory chain if it is missing; a file with the same title is
		// overwritten.
		if(!f.exists() || !f.isDirectory()){
			f.mkdirs();
		}
		String path = AppConstants.appDir+"/"+title+".jpg";
		File file = new File(path);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Encodes at JPEG quality 80 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// a partial file is not put into the media store below
			file.delete();
		} finally{
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		 try {
            ExifInterface exif = new ExifInterface(path);
            // Coordinates are written unsigned, so the sign goes into the reference tags; exactly
            // 0 is tagged S or W.
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        AppUtils.convertToDms(location.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                        location.getLatitude() > 0 ? "N" : "S");

                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        AppUtils.convertToDms(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        location.getLongitude() > 0 ? "E" : "W");
            }
            // The EXIF time is the moment of saving in the device zone, not the date argument.
            String dateTag = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTag);
            int orientationTag;
            // Only 90, 180 and 270 map to rotation tags; any other value, including 360 or
            // negative angles, is recorded as normal.
            switch (orientation) {
                case 90:
                    orientationTag = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientationTag = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientationTag = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    orientationTag = ExifInterface.ORIENTATION_NORMAL;
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientationTag));
            exif.saveAttributes();
		 }catch(IOException ioe){
			 ioe.printStackTrace();
		 }
		 
		 File f1 = new File(path);
		 Uri uri = null;
		 // Keeps a deleted or empty file out of the media store.
		 if(f1.exists()&&f1.canRead()&&f1.length()>0){
			 ContentValues values = new ContentValues(9);
			 values.put("title", title);
			 values.put(ImageColumns.DISPLAY_NAME, title+".jpg");
			 values.put("datetaken",date);
			 values.put(ImageColumns.MIME_TYPE, "image/jpeg");
			 values.put(ImageColumns.ORIENTATION, orientation);
			 values.put(ImageColumns.DATA, path);
			 // Width and height columns are set only on API 17 and above.
			 if(Build.VERSION.SDK_INT > 16){
				 values.put(ImageColumns.WIDTH, width);
				 values.put(ImageColumns.HEIGHT, height);
			 }
			if(location!=null){
				values.put(ImageColumns.LATITUDE, location.getLatitude());
				values.put(ImageColumns.LONGITUDE, location.getLongitude());
			}
			uri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			if(uri==null){
				AppLog.error("CameraStorage","Failed to write MediaStore");
			}
		 }
		return uri;
	}
}
