/*
 * Response describing a behavior check: its type, ticket, public key, current and maximum attempt
 * counts, slide values (ypos, bg, slide) and the number of points a click check validates.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BehaviorRes extends BaseEncryptRes implements Serializable {

    //验证类型
    public String verificationType;

    /**
     * ticket,  验证标志
     */
    public String ticket;

    public String publicKey;

    /**
     * 验证次数
     */
    public int verifyCount;
    public int verifyMaxCount;

    public float ypos;


    public String bg;


    public String slide;


    //点选验证要校验的位置数量
    public int targetPointCount;

}
