/*
 * Serializable record of one account's names, avatar address and ids.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes implements Serializable {

    public String nickname;

    public String username;

    public String avatarUrl;

    //账号id
    public String xuanniaoId;

    public String openId;

}
