package com.bridavia.photorepair.module;

/**
 * Result of a module request. Callers must not assume the main thread: the modules answer from
 * OkHttp's worker threads.
 */
public interface CallBackListener {
    void onSuccess(String... values);

    void onFail(String message);

    void onProcess(String message);
}
