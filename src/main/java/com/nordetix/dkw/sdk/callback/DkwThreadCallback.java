package com.nordetix.dkw.sdk.callback;

/**
 * One-method result callback; each caller picks T.
 */
public interface DkwThreadCallback<T> {

    /**
     * 结果回调
     *
     * @param t 泛型回调数据
     */
    void onResult(T t);
}
