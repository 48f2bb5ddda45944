package com.melteno.analytics.thinkingdata;

/**
 * Receives login state changes: the user id on login, and a bare callback on logout.
 */
public interface ThinkingDataLoginHandler {
    /**
     * 登录成功后回调
     *
     * @param userId String EN: userId
     */
    void onLoggedIn(String userId);


    /**
     * 退出登录后回调
     */
    void onLoggedOut();
}
