/*
 * Request body for the country list, sent with an app id and a language.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class CountryListReq implements Serializable {

    public String appId;

    public String language;

}
