/*
 * Runs work off the main thread on one shared cached thread pool and posts callbacks to the main
 * looper. execute wraps a Job in an AsyncTask subclass that forwards each stage to the Job and
 * runs it on the same pool as submit.
 */
package com.solrenor.brother.util2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskRunner {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static volatile TaskRunner instance;

    /**
     * Double-checked lazy singleton; the volatile field lets other threads see the fully
     * constructed instance.
     */
    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (TaskRunner.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        return instance;
    }

    private TaskRunner() {

    }

    /**
     * A null task is not submitted and yields a null Future.
     */
    public Future<?> submit(Runnable task) {
        if (task != null) {
            return executor.submit(task);
        }
        return null;
    }

    /**
     * onPreExecute runs on the calling thread, so it runs on the main thread only when execute is
     * called there. Each call makes a fresh JobTask because an AsyncTask can run only once.
     */
    @MainThread
    @SafeVarargs
    public final <P, R> void execute(Job<P, R> job, P... params) {
        JobTask<P, R> task = new JobTask<P, R>(job);
        task.executeOnExecutor(executor, params);
    }

    public void runOnMainThread(Runnable task) {
        if (task != null) {
            handler.post(task);
        }
    }

    /**
     * The delay is in milliseconds, and the task runs on the main thread.
     */
    public void runDelayed(Runnable task, long delayedMills) {
        if (task != null) {
            handler.postDelayed(task, delayedMills);
        }
    }

    /**
     * The callbacks mirror AsyncTask: onPreExecute and onPostExecute run on the main thread,
     * doInBackground on a pool thread.
     */
    public static abstract class Job<P, R> {

        protected void onPreExecute() {
        }

        protected abstract R doInBackground(P... params);

        protected void onPostExecute(R result) {
        }
    }

    static class JobTask<P, R> extends AsyncTask<P, Integer, R> {

        Job<P, R> job;

        JobTask(Job<P, R> job) {
            this.job = job;
        }

        @Override
        @SafeVarargs
        protected final R doInBackground(P... params) {
            return job.doInBackground(params);
        }

        @Override
        protected void onPostExecute(R r) {
            job.onPostExecute(r);
        }

        @Override
        protected void onPreExecute() {
            job.onPreExecute();
        }
    }
}
