// Stand-in for the Google Play services task library's completion listener (called once a task
// has finished, successfully or not).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);

}
