/* Stand-in for Google Play services' tasks Task: the result (or failure) of an operation; the
 * listeners run on the main looper once it is complete. */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public Task() {
    }

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
