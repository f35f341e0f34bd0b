/*
 * Appends timestamped lines to per-tag log files on external storage. writeLog only queues the
 * work on one background thread, so entries are written one at a time in call order. writeToFile
 * then drops lines whose tag is not enabled, gets a dated path from getLogFilePath and appends,
 * printing and swallowing any IOException.
 */
package tv.garvoza.professional.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.garvoza.professional.utils.text.FileUtils;

public class FileLogger {
    private static FileLogger instance;
    private final String lineSeparator = "\r\n";
    private ExecutorService executor = Executors
            .newSingleThreadExecutor();
    private static final String LOG_DIR = File.separator + ".weibocamera" + File.separator + "cameralog";
    /**
     * Tags whose lines reach disk; a tag with no entry counts as disabled, and only "pushlog" is
     * added.
     */
    private static HashMap<String, Boolean> enabledTags = new HashMap<>();

    static {
        enabledTags.put("pushlog", true);
    }

    private FileLogger() {
    }

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public void writeLog(final String tag, final String log) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                writeToFile(tag, log);
            }
        });
    }

    private void writeToFile(String tag, String log) {
        if (TextUtils.isEmpty(log) || TextUtils.isEmpty(tag)) {
            return;
        }

        Boolean enabled = enabledTags.get(tag);

        if (enabled == null || !enabled) {
            return;
        }

        String filePath = getLogFilePath(tag);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileWriter writer = null;
        try {
            File logFile = new File(filePath);
            logFile.createNewFile();

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            writer = new FileWriter(logFile, true);
            StringBuilder logBuilder = new StringBuilder();
            // Each entry is "[" + current time formatted with AppConstants.dateTimePattern + "] "
            // + message + CRLF; the tag is not written, because the file path already carries it.
            logBuilder.append("[").append(AppUtils.formatNow(AppConstants.dateTimePattern)).append("] ").append(log).append(lineSeparator);

            writer.write(logBuilder.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getLogFilePath(String tag) {
        String logfilePath = "";

        if (FileUtils.isExternalStorageMounted()) {
            // The tag is joined to LOG_DIR with no separator, so "pushlog" gives a directory
            // ending in .weibocamera/cameralogpushlog.
            logfilePath = AppUtils.getExternalStorageDirPath() + LOG_DIR + tag;
        }

        if (TextUtils.isEmpty(logfilePath)) {
            // Without mounted external storage the empty path comes back here and writeToFile
            // skips the entry.
            return logfilePath;
        }

        File logDir = new File(logfilePath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // The file name is the current time formatted with AppConstants.datePattern plus ".log",
        // taken at write time, so entries go to whichever file that pattern names at that moment.
        logfilePath = logfilePath + File.separator + AppUtils.formatNow(AppConstants.datePattern) + ".log";

        return logfilePath;
    }

}
