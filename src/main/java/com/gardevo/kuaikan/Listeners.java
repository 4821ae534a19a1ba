package com.gardevo.kuaikan;

import com.gardevo.kuaikan.model.Bookmark;

public final class Listeners {

    /**
     * The callback interface
     */
    public interface Listener {
        /**
         * Callbacks for a Bookmark operation, with a result range, success, error and finish.
         */
        void onResult(String start, String end);

        void onSuccess(Bookmark entry);

        void onError(int errorCode, String message);

        void onFinish(Bookmark entry);
    }
}
