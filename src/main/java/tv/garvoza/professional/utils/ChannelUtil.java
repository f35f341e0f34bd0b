/*
 * Finds the distribution channel by scanning the installed APK for an entry whose name contains
 * "META-INF/channel_". It caches the rest of that name in a static for later calls.
 */
package tv.garvoza.professional.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static String channelName = null;

    /**
     * 获得渠道
     */
    public static String getChannel(Context context) {
        // The first call always leaves channelName non-null, because the fallback is assigned too.
        // Later calls therefore never reopen the APK.
        if (null != channelName) {
            return channelName;
        }

        ZipFile zipfile = null;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("META-INF/channel_")) {
                    // For example, the entry "META-INF/channel_xyz" yields "xyz"; the loop stops
                    // at the first match.
                    channelName = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The fixed default is used when no entry matches, when the match leaves an empty name, or
        // when the archive can't be read.
        if (null == channelName || channelName.length() <= 0) {
            channelName = "官方&guanfang";
        }
        return channelName;
    }
}
