/*
 * Copies a stream in fixed-size chunks and closes streams while discarding errors. Progress goes
 * to an optional CopyListener once before the first chunk and after each chunk. Through its return
 * value the listener can cancel the copy; copyStream then stops and returns false, and both
 * streams stay open for the caller.
 */
package com.nostra13.universalimageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class IoUtils {

    public interface CopyListener {
        boolean onBytesCopied(int progress, int total);
    }

    /**
     * True means abort. That happens only when the callback asks to stop before 75% is copied;
     * later stop requests are ignored. A total of 0 throws here once the callback returns false.
     */
    private static boolean shouldStopLoading(CopyListener callback, int currentProgress, int totalProgress) {
        if (callback != null) {
            boolean keepCopying = callback.onBytesCopied(currentProgress, totalProgress);
            // Percent done uses integer math. With total 1000, current 700 gives 70, so a stop
            // request aborts; at 800 it gives 80 and copying goes on.
            if (!keepCopying && currentProgress * 100 / totalProgress < 75) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false if aborted. Neither stream is closed here.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener callback, int bufferSize)
            throws IOException {
        int current = 0;
        // The total is whatever available() reports, so current can exceed it.
        int total = is.available();
        // The buffer is reused for every chunk, and each read takes at most bufferSize bytes.
        byte[] bytes = new byte[bufferSize];
        if (shouldStopLoading(callback, current, total)) {
            return false;
        }

        int count;
        while (true) {
            // Only -1 ends the loop; a short read is written as it is.
            count = is.read(bytes, 0, bufferSize);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopLoading(callback, current, total)) {
                return false;
            }
        }
        // Flushing happens only after a complete copy; an aborted copy returns without flushing.
        os.flush();
        return true;
    }
    
    /**
     * Any exception from close is dropped, including the NullPointerException for a null argument.
     */
    public static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        	// Ignore
        }
    }
}
