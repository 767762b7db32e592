/*
 * Runs an ExecutorGenericTask's onExecute in AsyncTask's background thread, then passes its result
 * to onResponse on the UI thread.
 */
package br.com.quanedor.utils.genericTask;

import android.os.AsyncTask;

public class GenericAsyncTask extends AsyncTask<ExecutorGenericTask, Integer, Object> {

    private ExecutorGenericTask exec;

    @Override
    protected Object doInBackground(ExecutorGenericTask... params) {
        // Only the first task is used, and it is stored for onPostExecute.
        this.exec = params[0];
        return this.exec.onExecute();
    }

    @Override
    protected void onPostExecute(Object response) {
        this.exec.onResponse( response );
    }
}
