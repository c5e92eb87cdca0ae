/*
 * Turns each finished pattern from a PatternView into an action by asking a GuardStateManager
 * which state the screen is in and calling the matching GuardUI method. In the unlock state, the
 * pattern's MD5 is compared with the current user's stored hash. In the new-password state, the
 * pattern must be drawn twice identically, with the first draw held in mLastPattern. The
 * constructor registers itself as the view's listener, so creating an instance is enough to wire
 * it up.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.util.Log;

public class PatternManager implements PatternView.OnPatternDetectedListener {
    public static final String TAG = "PatternManager";
    private PatternView mPatternView;
    private GuardStateManager mStateManager;
    private GuardUI mPrivateGuardUI;
    /**
     * Counts misses in the unlock state; it goes back to 0 after a correct pattern.
     */
    private int mWrongTimes;
    /**
     * First draw of a new pattern awaiting confirmation; null means the next draw counts as a
     * first attempt.
     */
    private String mLastPattern;

    public PatternManager(PatternView patternView, GuardStateManager manager, GuardUI privateGuardUi) {
        mPatternView = patternView;
        mStateManager = manager;
        mPrivateGuardUI = privateGuardUi;
        mWrongTimes = 0;

        patternView.setOnPatternDetectedListener(this);
        patternView.setTactileFeedbackEnabled(false);
    }

    public void recordLastPattern(String lastPattern) {
        mLastPattern = lastPattern;
    }

    public void clearLastPattern() {
        mLastPattern = null;
    }

    private void clearPattern() {
        mPatternView.clearPattern();
    }

    @Override
    public void onPatternDetected() {
        // The string is read before clearPattern resets the view. States other than need, change
        // and new password ignore the draw.
        String currentPattern = getPatternString();
        Log.d(TAG, "PatternManager onPatternDetected");
        clearPattern();
        if (mStateManager.isInNeedPasswordState()) {
            if (passwordIsCorrect(currentPattern)) {
                Log.d(TAG, "PatternManager onPatternDetected==>successPassWord");
                mPrivateGuardUI.successPassWord();
                mWrongTimes = 0;
            } else {
                Log.d(TAG, "PatternManager onPatternDetected==>showPasswordIsWrong");
                mWrongTimes++;
                mPrivateGuardUI.showPasswordIsWrong(mWrongTimes);
            }
        } else if (mStateManager.isInChangePasswordState()) {
            if (passwordIsCorrect(currentPattern)) {
                Log.d(TAG, "PatternManager onPatternDetected==>showCreateNewPassword");
                mPrivateGuardUI.showCreateNewPassword();
            } else {
                Log.d(TAG, "PatternManager onPatternDetected==>showPasswordIsWrong");
                // In the change-password state, a miss is reported with a count of 0 and is not
                // added to mWrongTimes.
                mPrivateGuardUI.showPasswordIsWrong(0);
            }

        } else if (mStateManager.isInNewPasswordState()) {
            Log.d(TAG, "PatternManager onPatternDetected==>recordNewPassword");
            recordNewPassword(currentPattern);

        }
    }

    private String getPatternString() {
        return mPatternView.getPatternString();
    }

    /**
     * For example, a first draw with three "&"-separated dots only shows the short-pattern toast
     * and records nothing. A first draw of four or more dots is recorded and a second draw is
     * requested. A different second draw shows the mismatch and clears the record, so the next
     * draw starts over. The four-dot minimum is checked only on the first draw.
     */
    private void recordNewPassword(String currentPattern) {
        Log.d(TAG, "PatternManager recordNewPassword");
        if (currentPattern != null) {
            if (passwordMatchInTwoTimes(currentPattern)) {
                mPrivateGuardUI.newPasswordCreated(currentPattern);
                clearLastPattern();
                if (mStateManager.getCurrentUser().isEmpty()) {
                    mPrivateGuardUI.showSetSecurityQuestionUI();
                } else {
                    mPrivateGuardUI.successPassWord();
                }
            } else {
                Log.d(TAG, "PatternManager recordNewPassword==>mLastPattern is null:" + (mLastPattern == null));
                if (mLastPattern == null) {
                    String[] dots = currentPattern.split("&");
                    if (dots.length < 4) {
                        mPrivateGuardUI.showShortPwToast();
                    } else {
                        mPrivateGuardUI.showInputPasswordAgain();
                        recordLastPattern(currentPattern);
                    }
                } else {
                    mPrivateGuardUI.showPasswordNotMatchInTwoTimes();
                    clearLastPattern();
                }
            }
        }
    }

    private boolean passwordMatchInTwoTimes(String currentPattern) {
        if (mLastPattern != null) {
            return currentPattern.equals(mLastPattern);
        }
        return false;
    }


    /**
     * Returns false when there is no user or no stored hash, so an empty user never unlocks.
     */
    private boolean passwordIsCorrect(String currentPattern) {
        if (mStateManager.getCurrentUser() != null) {
            if (mStateManager.getCurrentUser().getPasswordInMD5() != null) {
                return mStateManager.getCurrentUser().getPasswordInMD5().equals(
                        PatternUtils.encodeByMD5(currentPattern));
            }
        }
        return false;
    }
}
