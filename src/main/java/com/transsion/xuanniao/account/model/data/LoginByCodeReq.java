/*
 * Plain request body for logging in with a code sent to a phone or an email. Its setters fill it
 * before it is posted.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Login with the code sent to a phone ("<country code>-<number>") or an email.
 */
public class LoginByCodeReq implements Serializable {

    public int extraInfo;

    /**
     * The phone form is "<country code>-<number>", for example "234-8012345678" as the code login
     * test sends it.
     */
    public String phone;

    public String email;

    public String verificationCode;

    public String clientId;

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

}
