/*
 * Mutable login user record: UserStore saves and restores it, and AutoLoginDialog replays its uid,
 * name, token and account type in a token login.
 */
package com.ug.sdk.data;

/**
 * 登录用户。accountType: 1游客 2邮箱 3Google 4Facebook
 */
public class UGUser {

    private String uid;
    private String name;
    private String loginName;
    private String token;
    /**
     * Int flag read by isNewAccount; it defaults to 0, which reads as not new.
     */
    private int newAccount;
    private int accountType;

    /**
     * 首次登录（新注册）的账号
     */
    public boolean isNewAccount() {
        // Only the exact value 1 counts; 0 or any other number, for example 2, returns false.
        return newAccount == 1;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNewAccount() {
        return newAccount;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
