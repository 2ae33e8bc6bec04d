/*
 * Response that holds the two policy links.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class PolicyRes implements Serializable {

    //用户协议
    public String usageUrl;

    //隐私政策
    public String privacyUrl;

}
