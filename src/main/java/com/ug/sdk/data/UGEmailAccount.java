/*
 * Email and password are set once in the constructor and only read afterwards. Neither value is
 * checked.
 */
package com.ug.sdk.data;

/**
 * 邮箱账号
 */
public class UGEmailAccount {

    private String email;
    private String password;

    public UGEmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
