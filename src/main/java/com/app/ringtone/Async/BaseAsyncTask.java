package com.app.ringtone.Async;

/**
 * Background task on ThreadManager: onPreExecute runs on the calling thread, doInBackground on the
 * shared executor, and onPostExecute, onProgressUpdate and onError on the main thread.
 */
public abstract class BaseAsyncTask<P, Pr, R> {

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P param);

    protected void onProgressUpdate(Pr progress) {
    }

    protected void onPostExecute(R result) {
    }

    protected abstract void onError(Exception e);

    protected void publishProgress(Pr progress) {
        ThreadManager.getInstance().getMainHandler().post(() -> onProgressUpdate(progress));
    }

    public void execute() {
        execute(null);
    }

    public void execute(P param) {
        onPreExecute();
        ThreadManager manager = ThreadManager.getInstance();
        manager.getExecutor().execute(() -> {
            try {
                R result = doInBackground(param);
                manager.getMainHandler().post(() -> onPostExecute(result));
            } catch (Exception e) {
                manager.getMainHandler().post(() -> onError(e));
            }
        });
    }
}
