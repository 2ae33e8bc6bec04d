package com.transsion.xuanniao.account.comm.mvpbase;

import com.transsion.xuanniao.account.model.data.ErrorExtend;

import java.io.Serializable;

/**
 * Error body of a failed request (HTTP 400 and others); also the result type of requests whose
 * success carries no data of its own.
 */
public class BaseData implements Serializable {

    public int code;

    public String message;

    //错误附加信息，如服务器当前时间、限制结束时间
    public ErrorExtend errorExtend;

}
