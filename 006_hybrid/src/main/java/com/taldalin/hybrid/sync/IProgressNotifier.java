/*
 * Callbacks a sync task calls on the UI thread: prelude first, then progress steps, and done last.
 */
package com.taldalin.hybrid.sync;

/**
 * Receives the state of a SyncDBAndPagesTask: prelude before it starts, progress in percent,
 * done with true when the pages and database were updated.
 */
public interface IProgressNotifier {

    void prelude();

    void notifyProgress(int progress);

    void notifyDone(boolean done);
}
