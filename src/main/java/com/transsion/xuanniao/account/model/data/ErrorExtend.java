/*
 * Extra error details that give the server's current time and the end time of a restriction.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ErrorExtend implements Serializable {

    //服务器当前时间
    public long currentTime;

    //限制结束时间
    public long endTime;

    public long getEndTime() {
        return endTime;
    }

}
