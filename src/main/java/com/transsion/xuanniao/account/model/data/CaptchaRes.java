package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * An image captcha: its ticket, the picture as Base64 and, when no picture has to be typed, a
 * captchaCode.
 */
public class CaptchaRes implements Serializable {

    public String captchaTicket;

    public String captchaCode;

    public String captchaBase64;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public String getCaptchaBase64() {
        return captchaBase64;
    }

}
