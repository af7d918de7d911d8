/*
 * Holds one process-wide instance, created when the class loads. It shares a fixed pool of four
 * worker threads and a Handler for posting work back to the main thread.
 */
package com.app.ringtone.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final ThreadManager instance = new ThreadManager();
    protected Handler mainHandler;

    private ThreadManager()
    {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getMainHandler(){
        return mainHandler;
    }

}
