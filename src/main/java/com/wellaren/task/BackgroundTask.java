/*
 * Every task shares one daemon worker thread, so tasks run strictly in submission order and a slow
 * task delays the rest. execute runs onPreExecute on the calling thread and queues doInBackground.
 * It then posts the outcome back to the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, one task after another as AsyncTask.execute does,
 * with onPreExecute before it and onPostExecute after it on the main thread.
 */
public abstract class BackgroundTask {

	public enum Status { PENDING, RUNNING, FINISHED }

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Set to RUNNING by execute, then to FINISHED on the main thread just before onPostExecute or
	 * onCancelled.
	 */
	public volatile Status status = Status.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	/** Called on the main thread in place of onPostExecute when doInBackground threw. */
	protected void onCancelled() {
	}

	public final void execute(Object... params) {
		status = Status.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				final Object result = doInBackground();
				mainHandler.post(() -> {
					status = Status.FINISHED;
					onPostExecute(result);
				});
			} catch (RuntimeException ex) {
				ErrorLogger.log(ex);
				mainHandler.post(() -> {
					status = Status.FINISHED;
					onCancelled();
				});
			}
		});
	}
}
