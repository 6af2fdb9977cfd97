// Stand-in for the Google Play services task library's task: the result of an asynchronous call.
// The stand-ins' tasks are complete when they are made, so a listener is called at once.
package com.google.android.gms.tasks;

public class Task<T> {

    private final boolean successful;

    /** Makes an already completed task that succeeded or failed. */
    public Task(boolean successful) {
        this.successful = successful;
    }

    /** Adds a completion listener; the task is already complete, so it is called now. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return successful;
    }

}
