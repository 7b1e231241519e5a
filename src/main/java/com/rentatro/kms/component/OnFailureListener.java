package com.rentatro.kms.component;

/**
 * A failure listener which can be registered with a task and will be called if the task failed.
 * @param <TResult> The type returned by the task's successful completion.
 */
public interface OnFailureListener<TResult> {

    /**
     * Will be called if the task failed.
     *
     * @param task The task which failed.
     */
    void onFailure(Task<TResult> task);

}
