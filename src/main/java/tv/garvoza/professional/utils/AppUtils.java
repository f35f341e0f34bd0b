/*
 * Static helpers used across the app: coordinate text for EXIF, dp-to-pixel conversion, checks on
 * the foreground task, activity state and installed packages, tap debouncing, and date-based
 * strings. Most methods keep no state. isDoubleClick keeps the last tap time in a static field,
 * and formatImageName keeps one lazily created namer whose per-second counter lasts between calls.
 * Results from both therefore depend on the order of calls across the process.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {
	public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static long lastClickTime;
	/**
	 * Takes the absolute value, so the sign is lost and the caller supplies the hemisphere. The
	 * fraction of the seconds field is dropped, so 30.5 degrees gives "30/1,30/1,0/1".
	 */
	public static String convertToDms(double latOrLon){
		String[] s = Location.convert(Math.abs(latOrLon), Location.FORMAT_SECONDS).split(":");
		String[] s1 = s[2].split("\\.");
		String seconds;
		if(s1.length ==0){
			seconds = s[2];
		}else{
			seconds = s1[0];
		}
		return s[0]+"/1,"+s[1]+"/1,"+seconds+"/1";
	}
	public static int dipToPx(Context c,float dip){
		// Scales by display density and truncates toward zero: at density 2.0, 1.3 dp gives 2.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
	}
	
	public static boolean isAppOnTop(Context ctx){
		String curActivity = getTopActivityClassName(ctx);
		// Only a class name that starts with this app's package name counts as on top; a null
		// lookup counts as not on top.
		if(curActivity!=null&&curActivity.startsWith(ctx.getPackageName()))
			return true;
		return false;
	}
	
	public static String getTopActivityClassName(Context ctx){
		String topActivityClassName = null;
		if(ctx!=null){
			ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo f;
			try{
				// Reads just the first running task; any exception, such as an empty task list, is
				// swallowed and leaves the result null.
				f = activityManager.getRunningTasks(1).get(0);
				topActivityClassName = f.topActivity.getClassName();
			}catch(Exception e){
				
			}
		}
		return topActivityClassName;
	}
	public static synchronized boolean isDoubleClick(){
		// True when called less than 500 ms after the previous call. The time is stored on every
		// call, so taps 300 ms apart keep returning true after the first.
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if(timeD<500){
			lastClickTime = currentTime;
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public static String getExternalStorageDirPath() {
		File f = null;
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED yields null.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			f = Environment.getExternalStorageDirectory();
		}
		return f!=null?f.toString():null;
	}
	
	public static String formatNow(String timeFormat){
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		Calendar c = Calendar.getInstance();
		return sdf.format(c.getTime());
	}
	
	/**
	 * Adds _1, _2 and so on for names in the same whole second. Calls at 10.100 s, 10.700 s and
	 * 11.050 s give the plain name, the name plus _1, then the plain name again with the counter
	 * reset.
	 */
	private static class TimestampNamer { 
        private long lastSecond; 
        private SimpleDateFormat dateFormat; 
        private int counter; // Reset whenever lastSecond changes and append 
                              // if necessary. 
        public TimestampNamer(String prefixFormat) { 
            dateFormat = new SimpleDateFormat(prefixFormat); 
        } 
        public String formatWithSuffix(long timeMillis) { 
            Date date = new Date(timeMillis); 
            String filename = dateFormat.format(date);
            if (timeMillis / 1000 == lastSecond / 1000) { 
                counter++; 
                filename += ("_" + counter); 
            } else { 
                lastSecond = timeMillis; 
                counter = 0; 
            } 
            return filename; 
        } 
    } 
	
	private static TimestampNamer imageNamer;
	public  static String formatImageName(long timeMillis){
		if(imageNamer == null){
			imageNamer = new TimestampNamer("'IMG'_yyyyMMdd_HHmmss");
		}
		// Locking the shared namer keeps lastSecond and counter consistent across threads.
		synchronized(imageNamer){
			return imageNamer.formatWithSuffix(timeMillis);
		}
	}

    private static final String TAG = AppUtils.class.getSimpleName();

    public static String monthDayTimePattern = "M-d HH:mm";
    public static String timePattern = "HH:mm";
    public static String datePattern = "yyyy-M-d";
    public static String shortYearDateTimePattern = "yy-M-d HH:mm";
    public static String paddedDateTimePattern = "MM-dd HH:mm";
    public static String monthDayPattern = "M-d";
    public static String shortDatePattern = "yy-M-d";

    private static boolean flag = false;
    private static long lastTime = 0L;
    private static int count = 0;
    private static Pattern htmlTagPattern = Pattern.compile("<[^>]+>");
    private static Pattern linkPattern = Pattern.compile("<a.*href=\"([^\"]*)\".*>.*</a>");
    private static int[] position = new int[2];
    private static int defaultOffset = -1000;
    
    public static int getSdkVersion() {
        int ret;
        try {
            // Parses the legacy string field; a non-numeric value yields 0.
            String verInfo = android.os.Build.VERSION.SDK;
            ret = Integer.valueOf(verInfo);
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }
    /**
     * Activity是否已死
     */
    public static boolean isActivityAlive(Context context){
        boolean isAlive = true;
        // A context that is not an Activity counts as alive. From API 17, where isDestroyed
        // exists, a destroyed or finishing activity is dead; below that, only isFinishing is
        // checked.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if (activity.isDestroyed() || activity.isFinishing()){
                	AppLog.debugDefault("Activity is invalie->\tisDestoryed->"+activity.isDestroyed()+"\tisFinishing-->"+activity.isFinishing());
                    isAlive = false;
                }
            }else if (activity.isFinishing()){
            	AppLog.debugDefault("Activity is invalie->\tisFinishing-->"+activity.isFinishing());
                isAlive = false;
            }
        }
        return isAlive;
    }
    
    /**
     * 检查是否安装应用
     * @param packageName	包名
     */
    public static boolean isPackageInstalled(Context context, String packageName){
    	boolean isInstalled = false;
    	PackageManager manager = context.getApplicationContext().getPackageManager();
    	if (manager != null){
    		List<PackageInfo> pkgInfoList = manager.getInstalledPackages(0);
    		for (PackageInfo info : pkgInfoList){
    			// Stops at the first installed package whose lower-cased name equals packageName.
    			// Returns false when the package manager is null.
    			if (packageName.equals(info.packageName.toLowerCase(Locale.ENGLISH))){
    				isInstalled = true;
    				break;
    			}
    		}
    	}
    	return isInstalled;
    }
}
