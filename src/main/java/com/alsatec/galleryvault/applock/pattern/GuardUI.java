/*
 * Display callbacks a password screen implements for each step: creating a password, confirming
 * it, a mismatch, a wrong entry with a count, success, and a too-short notice.
 */
package com.alsatec.galleryvault.applock.pattern;

/**
 * UI管理类接口，对应的UI是密码管理界面
 * <p/>
 * 没有状态变化，就单纯是界面展示相关。
 */
public interface GuardUI {
    void showCreateNewPassword();

    void newPasswordCreated(String newPassword);

    void showInputPasswordAgain();

    void showPasswordNotMatchInTwoTimes();

    void showSetSecurityQuestionUI();

    void showPasswordIsWrong(int numTimes);

    void successPassWord();

    void showShortPwToast();
}
