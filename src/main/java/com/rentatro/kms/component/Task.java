/*
 * Abstract task with a result type, where each listener registration returns a task so calls can
 * chain.
 */
package com.rentatro.kms.component;

public abstract class Task<TResult> {
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener onSuccessListener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener onFailureListener);
}
