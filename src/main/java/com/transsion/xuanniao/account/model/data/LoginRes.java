/*
 * Login response that pairs the account with the access and refresh tokens the SDK issues.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginRes implements Serializable {

    public AccountRes account;

    public SdkToken token;

    public static class SdkToken implements Serializable {

        public String accessToken;

        public String refreshToken;

        public String eventType;

    }

}
