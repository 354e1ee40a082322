package com.calrafen.tools.task;

import android.os.AsyncTask;

/**
 * Base of the background tasks: doInBackground fills mResult, and the listener gets it on the
 * main thread when the task ends (also when cancelled).
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

    /** stateCode starts at -1 (failed) until the task sets success. */
    protected TaskResult mResult = new TaskResult(-1, this, null);

    private ITaskFinishListener mListener;

    public void setTaskFinishListener(ITaskFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (mListener != null) {
            // Gets the value doInBackground returned, which may not be mResult.
            mListener.onTaskFinished(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mListener != null) {
            // A cancelled task gets no onPostExecute, so the listener hears once, with mResult in
            // whatever state it reached.
            mListener.onTaskFinished(mResult);
        }
    }
}
