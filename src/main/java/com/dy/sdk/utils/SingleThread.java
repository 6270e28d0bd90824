/*
 * A lazily created process-wide singleton around one single-thread executor, so tasks passed to
 * execute run one at a time, in submission order, on a background thread.
 */
package com.dy.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThread {

    private static volatile SingleThread instance;
    /**
     * Created with the instance; the class offers no shutdown, so its worker thread stays for the
     * life of the process.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private SingleThread() {
    }

    public static SingleThread getInstance() {
        if (instance == null) {
            synchronized (SingleThread.class) {
                if (instance == null) {
                    instance = new SingleThread();
                }
            }
        }
        return instance;
    }


    public void execute(Runnable runnable) {
        singleThreadExecutor.execute(runnable);
    }
}
