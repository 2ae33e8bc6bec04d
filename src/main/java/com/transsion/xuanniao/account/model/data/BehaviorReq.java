/*
 * Request for one behavior check, carrying its type (the single-click or slide constants), a
 * ticket and a data payload.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BehaviorReq implements Serializable {

    public static final String TYPE_SINGLE_CLICK = "SINGLE_CLICK";

    public static final String TYPE_SLIDE = "SLIDE";

    public String verificationType;

    public String ticket;

    public String data;

}
