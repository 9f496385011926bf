package com.nordetix.dkw.sdk.callback;

/**
 * 退出游戏回调
 */
public interface DkwExitCallback {

    /**
     * 退出游戏结果回调
     *
     * @param isExit true 退出游戏；false，继续游戏；
     */
    void onExitResult(boolean isExit);
}
