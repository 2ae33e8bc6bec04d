package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The session saved by SessionManager.
 */
public class Config implements Serializable {

    public String token;

    public String refreshToken;

    public boolean isKeyUploaded;

}
