package com.c.a.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class b {

    public interface a_2 {
        boolean a(int progress, int total);
    }

    /**
     * True means abort. That happens only when the callback asks to stop before 75% is copied;
     * later stop requests are ignored. A total of 0 throws here once the callback returns false.
     */
    private static boolean a(a_2 callback, int currentProgress, int totalProgress) {
        if (callback != null) {
            boolean keepCopying = callback.a(currentProgress, totalProgress);
            if (!keepCopying && currentProgress * 100 / totalProgress < 75) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false if aborted. Neither stream is closed here.
     */
    public static boolean a(InputStream is, OutputStream os, a_2 callback, int bufferSize)
            throws IOException {
        int current = 0;
        // The total is whatever available() reports, so current can exceed it.
        int total = is.available();
        byte[] bytes = new byte[bufferSize];
        if (a(callback, current, total)) {
            return false;
        }

        int count;
        while (true) {
            count = is.read(bytes, 0, bufferSize);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
            current += count;
            if (a(callback, current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }
    
    /**
     * Any exception from close is dropped, including the NullPointerException for a null argument.
     */
    public static void a(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        	// Ignore
        }
    }
}
