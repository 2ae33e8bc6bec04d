package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Request for a verification code sent to a phone ("<country code>-<number>") or an email.
 */
public class AcquireCodeReq implements Serializable {

    //图片验证码文字
    public String captchaCode;

    //图片验证或行为验证的ticket
    public String captchaTicket;

    public String phone;

    public String email;

    public String sceneCode;

    public String clientId;

    //BEHAVIOR 或 IMAGE
    public String verificationType;

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

}
