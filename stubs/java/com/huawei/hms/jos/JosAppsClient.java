// Stand-in for the HMS game services client (Huawei Mobile Services, not rebuilt): init succeeds at once.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams params) {
        return Task.forResult(null);
    }
}
