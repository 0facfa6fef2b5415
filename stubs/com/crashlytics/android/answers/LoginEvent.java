// Stand-in for Answers' login event (not served here): login method and outcome.
package com.crashlytics.android.answers;

public class LoginEvent {
    private String method;
    private Boolean success;

    public LoginEvent putMethod(String value) {
        method = value;
        return this;
    }

    public LoginEvent putSuccess(boolean value) {
        success = value;
        return this;
    }

    @Override
    public String toString() {
        return "LoginEvent{method=" + method + ", success=" + success + "}";
    }
}
