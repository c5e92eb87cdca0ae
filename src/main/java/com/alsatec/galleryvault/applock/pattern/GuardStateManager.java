/*
 * Describes a tracker for the password flow, which is in one of five GuardState values at a time
 * and exposes the current user. Each isIn method answers for a single state.
 */
package com.alsatec.galleryvault.applock.pattern;

/**
 * 保存密码管理模块的状态信息，可选状态为
 * NEED_PASSWORD,
 * CHANGING_PASSWORD,
 * NEW_PASSWORD,
 * SET_SECURITY_QUESTION,
 * RETRIEVE_PASSWORD
 * <p/>
 * 支持获取用户
 */

public interface GuardStateManager {
    enum GuardState {
        NEED_PASSWORD, CHANGING_PASSWORD, NEW_PASSWORD,
        SET_SECURITY_QUESTION, RETRIEVE_PASSWORD
    }
    GuardState getCurrentState();
    boolean isInChangePasswordState();
    boolean isInNeedPasswordState();
    boolean isInNewPasswordState();
    boolean isInRetrievePasswordState();
    boolean isInSetSecurityQuestionState();
    ManagerUser getCurrentUser();
}
