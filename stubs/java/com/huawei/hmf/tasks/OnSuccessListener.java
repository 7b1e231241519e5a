// Stand-in for the HMS task success listener (com.huawei.hmf.tasks, Huawei Mobile Services, not rebuilt).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
