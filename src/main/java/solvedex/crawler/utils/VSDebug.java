package solvedex.crawler.utils;

/**
 * VSDebug class for temporary debugging:
 * collects written text while enabled.
 */
public class VSDebug {
    
    public static boolean enableDebug=false;
    /**
     * Grows without limit while debugging is enabled; nothing ever clears it.
     */
    private static String message="";
    
    public static void write(String msg) {
        if (!enableDebug) return;
        // Messages written while disabled are dropped, not kept for later.
        message+=msg;
    }
    
    public static void writeLine(String msg) {
        if (!enableDebug) return;
        write(msg+"\n");
    }
    
    public static String getMessage() {
        return message;
    }
}
