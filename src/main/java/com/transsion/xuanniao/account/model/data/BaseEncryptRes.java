/*
 * Base for responses that carry only a verifyId field.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BaseEncryptRes implements Serializable {

    //与入参一致，用于防篡改校验
    public String verifyId;

}
