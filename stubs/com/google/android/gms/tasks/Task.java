// Stand-in for Google Play services' Task: an already completed task.
package com.google.android.gms.tasks;

public class Task {
    private final boolean successful;
    private final Object result;

    public Task(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public Task addOnCompleteListener(OnCompleteListener listener) {
        // Calls the listener at once on this thread, unlike Play services' later main-thread
        // callback.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() { return successful; }

    public Object getResult() { return result; }
}
