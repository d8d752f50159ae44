/*
 * start returns nothing, so progress, completion and failures reach the caller only through
 * OnUpdateM3Listener.
 */
package com.dralero.mid.inf;

public interface UpdateM3Inf {
    void open() throws Exception;

    void close();

    void start(OnUpdateM3Listener onUpdateM3Listener);

    interface OnUpdateM3Listener{
        void onStart();
        void onFinished();
        void onError(Throwable throwable);
        void onUpdate(int schedule);
    }
}
