/*
 * Holds the values of one information row: the id, the stored password string, the question id,
 * the question text and the answer. The public constructor builds a filled user with isEmpty
 * false. getEmptyUser returns a user with every field at its default and isEmpty true, which
 * InfoDataSource returns when no readable row exists. All fields can be changed afterwards through
 * the setters.
 */
package com.alsatec.galleryvault.applock.pattern;

/**
 * 密码管理模块的用户相关类
 */
public class ManagerUser {
    private int userID;
    private String passwordInMD5;
    /**
     * Stored as long, while InfoDataSource reads the column with getInt and writes it back through
     * ContentValues as a long.
     */
    private long securityQuestionID;
    private String securityQuestionString;
    private String answerForSecurityQuestion;
    private boolean isEmpty;

    public ManagerUser(int userID, String passwordInMD5,
                       long securtyQuestionID, String securityQuestionString,
                       String answerForSecurityQuestion) {
        this.userID = userID;
        this.passwordInMD5 = passwordInMD5;
        this.securityQuestionID = securtyQuestionID;
        this.securityQuestionString = securityQuestionString;
        this.answerForSecurityQuestion = answerForSecurityQuestion;
        isEmpty = false;
    }

    /**
     * Reachable only through getEmptyUser; the id stays 0 and the strings stay null.
     */
    private ManagerUser() {
        isEmpty = true;
    }

    public static ManagerUser getEmptyUser() {
        return new ManagerUser();

    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userid) {
        this.userID = userid;
    }

    public String getPasswordInMD5() {
        return passwordInMD5;
    }

    public void setPasswordInMD5(String password) {
        this.passwordInMD5 = password;
    }

    public long getSecurityQuestionID() {
        return securityQuestionID;
    }

    public void setSecurityQuestionID(long questionid) {
        this.securityQuestionID = questionid;
    }

    public String getSecurityQuestionString() {
        return securityQuestionString;
    }

    public void setSecurityQuestionString(String question) {
        this.securityQuestionString = question;
    }

    public String getAnswerForSecurityQuestion() {
        return answerForSecurityQuestion;
    }

    public void setAnswerForSecurityQuestion(String answer) {
        this.answerForSecurityQuestion = answer;
    }

    /**
     * Lets a caller mark an empty user as filled after setting its fields, or the reverse.
     */
    public void setIsEmpty(boolean empty) {
        this.isEmpty = empty;
    }
}
