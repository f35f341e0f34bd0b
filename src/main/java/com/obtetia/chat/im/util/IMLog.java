/*
 * Prints a line to standard output with a level prefix and a fixed library tag, but only while the
 * shared static isDebug flag is true.
 */
package com.obtetia.chat.im.util;

public class IMLog {
    /**
     * Defaults to false, so nothing is printed until a caller sets it.
     */
    public static boolean isDebug = false;

    public static void println(String info){
        IMLog.debug(info);
    }

    public static void info(String info){
        if (isDebug){
            System.out.println("[INFO] ChatLib:" + info);
        }
    }

    public static void warning(String info){
        if (isDebug){
            System.out.println("[WARING] ChatLib:" + info);
        }
    }

    public static void debug(String info){
        if (isDebug){
            System.out.println("[DEBUG] ChatLib:" + info);
        }
    }

    public static void error(String info){
        if (isDebug){
            System.out.println("[ERROR] ChatLib:" + info);
        }
    }
}
