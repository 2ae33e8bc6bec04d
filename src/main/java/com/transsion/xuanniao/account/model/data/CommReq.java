/*
 * Wraps a request payload with signing data. generateReq returns the payload unchanged while the
 * shared session is not ready. Otherwise it stamps a sign time and copies the payload into a map.
 */
package com.transsion.xuanniao.account.model.data;

import a.a.a.a.b.session.SessionManager;
import a.a.a.a.b.session.SessionStub;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

public class CommReq implements Serializable {

    public String keyId;
    public String data;
    public String requestKey;
    public String requestSign;
    public long signTime;

    public static Object generateReq(Context context, SessionStub session, Object obj) throws Exception {
        if (!SessionManager.SingletonHolder.instance.ready) {
            return obj;
        }
        Gson gson = new Gson();
        CommReq req = new CommReq();
        // signTime is the local clock shifted by the key_time_diff offset saved in AccountPrefs,
        // or by 0 when none was saved; for example, a local time of 1000 plus an offset of 250
        // gives 1250.
        req.signTime = System.currentTimeMillis()
                + context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getLong("key_time_diff", 0L);

        // The Gson JSON round trip turns each payload field into a map entry, and Gson reads
        // numeric fields back as Double.
        HashMap map = gson.fromJson(gson.toJson(obj), HashMap.class);
        map.put("signTime", String.valueOf(req.signTime));
        gson.toJson(map).getBytes();
        throw null;
    }

}
