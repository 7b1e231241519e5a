/*
 * Two callbacks: logout with no data, and deletion receiving a JSON string.
 */
package com.rentatro.kms.component;

public interface UserActionCallback {
    void LogoutCallback();
    void DeletionCallback(String json);
}
