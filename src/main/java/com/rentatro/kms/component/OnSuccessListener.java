package com.rentatro.kms.component;

/**
 * Counterpart of OnFailureListener; it receives the finished task, not a bare result.
 */
public interface OnSuccessListener <TResult> {
    /**
     * Will be called when the task successfully ended.
     *
     * @param task The task which finished successfully.
     */
    void onSuccess(Task<TResult> task);
}
