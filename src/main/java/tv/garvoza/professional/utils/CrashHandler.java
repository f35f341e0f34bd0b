/*
 * init installs the single instance as the default uncaught-exception handler. On a crash it
 * writes the throwable to an error log through FileUtils and then kills the process.
 */
package tv.garvoza.professional.utils;

import android.content.Context;

import tv.garvoza.professional.utils.text.FileUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FileUtils.saveErrorLog(context, ex);
        // 退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The context saved here is the one handed to FileUtils.saveErrorLog when a crash occurs.
     */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
