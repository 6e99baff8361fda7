/*
 * Builds executors for background work: diskIO runs tasks one at a time on a single thread, and
 * networkIO runs up to three tasks concurrently.
 */
package app.video.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    public final Executor diskIO;

    public final Executor networkIO;


    public AppExecutors() {
        this.diskIO = Executors.newSingleThreadExecutor();
        Executors.newFixedThreadPool(3);
        this.networkIO = Executors.newFixedThreadPool(3);
        new Handler(Looper.getMainLooper());
    }


}
