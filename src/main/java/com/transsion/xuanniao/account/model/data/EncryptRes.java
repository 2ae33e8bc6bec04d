/*
 * Holds an encoded response body and its signature. checkSign verifies the signature over the
 * SHA-256 hash of the decoded body against a fixed key. isSafe compares the verifyId inside a
 * decoded JSON string with the one sent in the request.
 */
package com.transsion.xuanniao.account.model.data;

import app.net.CryptoUtils;
import a.a.a.a.b.session.SessionStub;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptRes implements Serializable {

    public String responseData;

    public String responseSign;

    /**
     * 验签
     *
     * @return true 为通过
     */
    public boolean checkSign() {
        // A missing body or signature means the response cannot be verified, so it is rejected.
        if (TextUtils.isEmpty(responseData) || TextUtils.isEmpty(responseSign)) {
            return false;
        }
        // Any decode or verify exception is printed and counted as a failed check.
        try {
            byte[] data = CryptoUtils.decode(responseData);
            byte[] hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(data);
                hash = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return CryptoUtils.verify(hash, responseSign,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param session session
     * @return String
     */
    public String dataJson(SessionStub session) {
        // Without a session the empty string is returned.
        String responseStr = "";
        if (session != null) {
            try {
                CryptoUtils.decode(responseData);
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseStr;
    }

    /**
     * 数据防私改 用于验证入参与出参verifyId一致性
     *
     * @return true 为通过
     */
    public boolean isSafe(String responseStr, String verifyId) {
        // Empty input passes, and so does a payload without a verifyId. Otherwise the ids must
        // match exactly: "a1" against "a1" passes, and "a1" against "a2" fails.
        if (TextUtils.isEmpty(responseStr)) {
            return true;
        }
        BaseEncryptRes baseEncryptRes = new Gson().fromJson(responseStr, BaseEncryptRes.class);
        if (TextUtils.isEmpty(baseEncryptRes.verifyId)) {
            return true;
        }
        return TextUtils.equals(baseEncryptRes.verifyId, verifyId);
    }
}
