/*
 * Wraps AsyncTask with a start method that picks an executor by API level; doInBackground and
 * onPostExecute do no work here.
 */
package fr.bramerel.id.permis.utils;

import android.os.AsyncTask;
import android.os.Build;

public class APAsyncTask extends AsyncTask<Void, Void, Void> {

    public void startTask() {
        // On API 11 and up the task runs on the shared thread pool, so several tasks can run at
        // the same time; older devices fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void [])null);
        else
            this.execute(new Void[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
