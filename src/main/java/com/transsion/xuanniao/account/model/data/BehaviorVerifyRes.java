/*
 * Result of submitting a behavior check: a success flag, current and maximum attempt counts, and a
 * captcha ticket.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BehaviorVerifyRes extends BaseEncryptRes implements Serializable {


    public String captchaTicket;

    /**
     * 验证次数
     */
    public int verifyCount;
    public int verifyMaxCount;

    /**
     * 是否验证成功
     */

    public boolean result;
}
