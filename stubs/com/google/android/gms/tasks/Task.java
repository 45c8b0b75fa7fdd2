// Stand-in for Google Play services' Task: an already completed task (n() isSuccessful, j() getResult).
package com.google.android.gms.tasks;

public class Task {
    private final boolean successful;
    private final Object result;

    public Task(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public Task addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean n() { return successful; }

    public Object j() { return result; }
}
