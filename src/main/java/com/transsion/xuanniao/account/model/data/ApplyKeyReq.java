package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Uploads the device's signature public key.
 */
public class ApplyKeyReq implements Serializable {

    //公钥 Base64
    public String publicKey1061;

    //公钥的 SHA-256
    public String keyId;

    public String deviceId;

}
