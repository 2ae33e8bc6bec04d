/*
 * Response carrying the current and maximum verification attempt counts.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BehaviorCountRes extends BaseEncryptRes implements Serializable {

    public int verifyCount;

    public int verifyMaxCount;

}
