/*
 * Debug helpers: a wall-clock timer whose start value is passed back to logDuration, and a
 * readable heap-usage string.
 */
package builders.are.we.waf.libraries.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

public class DebugUtils {

    public static long startTimer() {
        return System.currentTimeMillis();
    }

    public static void logDuration(String tag, String label, long startTimer) {
        // Elapsed wall-clock time, e.g. a start at 1000 and a log at 1250 gives "label: 250ms".
        Log.d(tag, String.format("%1$s: %2$dms", label, System.currentTimeMillis() - startTimer));
    }

    /**
     * Heap in use against the maximum heap, e.g. "used 12 MB of 256 MB".
     */
    public static String getMemoryUsage(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free memory, and the maximum is the limit the heap may grow
        // to.
        return String.format("used %1$s of %2$s",
                Formatter.formatShortFileSize(context, runtime.totalMemory() - runtime.freeMemory()),
                Formatter.formatShortFileSize(context, runtime.maxMemory()));
    }
}
