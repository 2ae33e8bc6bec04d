/*
 * Handles the OkHttp response for one request and turns it into a typed result or a BaseData
 * error, each posted to the main thread. onResponse sorts by HTTP status: success bodies are
 * parsed into dataClass, a 400 may trigger a key apply or a clock-offset correction, and a 401
 * triggers a token refresh. Those recovery paths call NetworkProxy.postSync on the OkHttp callback
 * thread. When they succeed, they call retry, which runs the subclass's onRetry. The retry
 * counters live on the instance, so their limits hold only while the same callback object is
 * reused.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.PreferenceEditor;
import app.prefs.PreferenceProvider;
import a.a.a.a.b.session.SessionManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseCallback<T> implements Callback {
    /**
     * Passed unchanged to onResult and showError; the two-argument constructor leaves it null.
     */
    public String tag;
    /**
     * Gson's target type when a successful, unsigned body is parsed.
     */
    public Class<T> dataClass;
    /**
     * A null context or a finishing BaseActivity makes isContextAlive false, which stops every
     * delivery and retry.
     */
    public Context context;
    /**
     * refreshToken caps this at 3, and this class never resets it.
     */
    public int refreshRetries = 0;//刷新token重试次数
    /**
     * applyKey caps this at 3, and this class never resets it.
     */
    public int keyRetries = 0;//获取新key的重试次数
    public int errorRetries = 0;//返回400302发生的重试次数
    /**
     * Path fragments whose responses get a signature check when the session's useCrypt flag is on.
     * It is static, so every instance shares the list.
     */
    public static ArrayList<String> cryptPaths = new ArrayList<>();
    static {
        cryptPaths.add("/sdk/login/login-by-password-with-captcha-crypt");
        cryptPaths.add("/sdk/account/get-profile-crypt");
        cryptPaths.add("/sdk/account/update-profile-crypt");
        cryptPaths.add("/sdk/account/bind-phone-email-crypt");
        cryptPaths.add("/app/address/list-crypt");
        cryptPaths.add("/app/address/new-crypt");
        cryptPaths.add("/app/address/update-crypt");
        cryptPaths.add("/sdk/login/login-by-third-crypt");
        cryptPaths.add("/sdk/password/new-crypt");
        cryptPaths.add("/sdk/password/reset-crypt");
        cryptPaths.add("/sdk/password/change-crypt");
        cryptPaths.add("/sdk/password/verify-crypt");
        cryptPaths.add("/sdk/verification/verify-code-crypt");
        cryptPaths.add("/client/token-crypt");
    }

    public ResponseCallback(Context context, String tag, Class<T> dataClass) {
        this.tag = tag;
        this.dataClass = dataClass;
        this.context = context;
    }

    public ResponseCallback(Context context, Class<T> dataClass) {
        this.dataClass = dataClass;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("com.palm.id.log",call.request().url()+"onFailure IOException response ----->"+e);
        e.printStackTrace();
        BaseData data = new BaseData();
        if(e instanceof SocketTimeoutException){
            data.code = 1;
            data.message = context.getString(R.string.xn_request_timeout);
            deliverError(data);
        } else {
            data.code = 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverError(data);
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
       // Any exception below, such as a Gson parse error or a missing body, ends in the catch as
       // an error carrying the HTTP status.
       try{
           Log.d("com.palm.id.log","onResponse code ----->"+response.code());
           if(response.isSuccessful()){
               String dataString = response.body().string();
               // An empty successful body is delivered as a null result instead of being parsed.
               if(dataString == null || "".equals(dataString)){
                   Log.d("com.palm.id.log",call.request().url()+" response -----> null");
                   deliverResult(null);

               } else{
                   Log.d("com.palm.id.log",call.request().url()+" response -----> success");
                   Gson gson = new Gson();

                   boolean isUseCrypt = SessionManager.SingletonHolder.instance.useCrypt;
                   String url = call.request().url().toString();
                   boolean needDecrypt = false;
                   // Matches substrings of the full URL, so the host and query don't matter; the
                   // scan stops at the first match.
                   for(int j = 0;j < cryptPaths.size();j ++){
                       if(url.contains(cryptPaths.get(j))){
                           needDecrypt = true;
                           break;
                       }
                   }
                   // The signature is checked only when the session flag and a path both match. A
                   // bad signature delivers the server's BaseData code with the
                   // network-unavailable message.
                   if(isUseCrypt && needDecrypt){
                       EncryptRes encryptRes = gson.fromJson(dataString,EncryptRes.class);
                       if(!encryptRes.checkSign()){
                           BaseData baseData = gson.fromJson(dataString,BaseData.class);
                           baseData.message = context.getString(R.string.xn_net_unavailable);
                           deliverError(baseData);
                           return;
                       }
                       encryptRes.dataJson(null);
                       Log.d("com.palm.id.log"," response -----> checkSign success");
                       throw null;
                   }else{
                       Log.d("com.palm.id.log"," response -----> noSign "+isUseCrypt+" "+needDecrypt);
                   }

                   // Gson maps the body onto dataClass, and a body that doesn't fit throws into
                   // the catch.
                   deliverResult(gson.fromJson(dataString,dataClass));
               }
           } else if(response.code() == 400){
               String dataString = response.body().string();
               Log.d("com.palm.id.log",call.request().url()+" response -----> error param"+response.code()+dataString);
               Gson gson = new Gson();
               BaseData baseData = gson.fromJson(dataString,BaseData.class);

               if(baseData.code == 400301){
                   applyKey();
               }else if(baseData.code == 400302){
                   // With no errorExtend, nothing is delivered and nothing is retried.
                   ErrorExtend errorExtend = baseData.errorExtend;
                   if(errorExtend != null){//服务器当前时间
                       errorRetries++;
                       long serverTime = errorExtend.currentTime;
                       long currentTime = System.currentTimeMillis();
                       // The offset is server minus device time, and offsets within the
                       // cloud-configured valid period are stored as 0. Example: server 1,000,500
                       // ms and device 1,000,000 ms give 500, saved as 0 when the period is at
                       // least 500.
                       long diff = serverTime - currentTime;
                       if(Math.abs(diff) <= CloudConfigRes.getValidPeriod(context)){
                           diff = 0;
                       }
                       // Saved under key_time_diff before the retry is posted.
                       PreferenceEditor prefs = PreferenceProvider.get(context);
                       prefs.edit();
                       prefs.editor.putLong("key_time_diff",diff);
                       prefs.apply();
                       // The first skew error retries; the second shows an error instead and
                       // resets the counter.
                       if(errorRetries > 1){
                           baseData.message = context.getString(R.string.xn_net_unavailable);
                           deliverError(baseData);
                           errorRetries = 0;
                       }else{
                           retry();
                       }

                   }
               }else{
                   deliverError(baseData);
               }
           }else if(response.code() == 401){
               String dataString = response.body().string();
               Log.d("com.palm.id.log",call.request().url()+" response ----->"+response.code()+dataString);
               refreshToken();
           }else{
               String dataString = response.body().string();
               Gson gson = new Gson();
               BaseData data = gson.fromJson(dataString,BaseData.class);
               data.message = context.getString(R.string.xn_net_unavailable);
               Log.d("com.palm.id.log",call.request().url()+" response ----->"+dataString);
               deliverError(data);
           }
       } catch ( Exception e){
           e.printStackTrace();
           Log.d("com.palm.id.log",call.request().url()+"Exception response ----->"+e.getMessage());
           BaseData data = new BaseData();
           // Here the code is the HTTP status, not an application code.
           data.code = response.code();
           data.message = context.getString(R.string.xn_net_unavailable);
           deliverError(data);
       }
    }

    /**
     * The alive check runs on the calling thread before posting; showError then runs on the main
     * thread.
     */
    public void deliverError(final BaseData data){
        if(!isContextAlive()){
            return;
        }
        MainThread.Holder.instance.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d("com.palm.id.log","postFailed");
                        showError(data,tag);
                    }
                }
        );
    }

    /**
     * Results always reach onResult with code 0.
     */
    public void deliverResult(final T data){
        if(!isContextAlive()){
            return;
        }
        MainThread.Holder.instance.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        onResult(0,data,tag);
                    }
                }
        );
    }

    /**
     * For a BaseActivity, this hides the loading indicator and toasts a non-empty message; other
     * contexts see nothing. It isn't final, so subclasses can replace it.
     */
    public void showError(BaseData baseData, String tag){
        if(context instanceof BaseActivity){
            ((BaseActivity)context).dismissLoading();
            if(!TextUtils.isEmpty(baseData.message)){
                ((BaseActivity)context).showToast(baseData.message);
            }
        }

    }

    /**
     * Runs on the main thread, and data is null when the success body was empty.
     */
    public abstract void onResult(int code, T data, String tag);
    /**
     * Runs on the main thread after a token refresh, an accepted key or a first 400302. This class
     * resends nothing itself, so whatever onRetry does is the whole retry.
     */
    public abstract void onRetry();

    public final void retry(){
        if(!isContextAlive()){
            return;
        }
        MainThread.Holder.instance.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        onRetry();
                    }
                }
        );
    }

    /**
     * Any context other than null or a finishing BaseActivity, an Application included, counts as
     * alive.
     */
    public final boolean isContextAlive(){
        if(context == null){
            return false;
        }
        if(context instanceof BaseActivity){
            if(((BaseActivity)context).isFinishing()){
                return false;
            }
        }
        return true;
    }

    //refresh accessToken
    public final void refreshToken(){
        // After three attempts on this instance, further 401s are dropped without any callback.
        if(refreshRetries >= 3){
            return;
        }
        refreshRetries++;
        Log.d("com.palm.id.log"," refreshToken");
        HashMap<String,String> params = new HashMap<>();
        Config config = SessionManager.SingletonHolder.instance.getConfig();
        // A missing config sends an empty refreshToken instead of stopping early.
        params.put("refreshToken",config !=null ?config.refreshToken:"");
        NetworkProxy networkProxy = new NetworkProxy(context);
        // Blocks the current thread, which is the OkHttp callback thread when onResponse calls
        // this.
        Response response = networkProxy.postSync("/sdk/login/refresh-token",params);
        try{
           // On success, the new tokens are saved and the refresh time is stored under
           // key_refresh_time before onRetry is posted.
           if(response.isSuccessful()){
               String dataString = response.body().string();
               Log.d("com.palm.id.log"," refreshToken -----> isSuccessful");
               LoginRes.SdkToken res = new Gson().fromJson(dataString,LoginRes.SdkToken.class);
               SessionManager.SingletonHolder.instance.saveConfig(res.accessToken,res.refreshToken);
               PreferenceEditor prefs = PreferenceProvider.get(context);
               long refreshTime = System.currentTimeMillis();
               prefs.edit();
               prefs.editor.putLong("key_refresh_time",refreshTime);
               prefs.apply();
               retry();
           } else if(response.code() == 400){
               String dataString = response.body().string();
               Log.d("com.palm.id.log"," refreshToken -----> ERROR_PARAM"+dataString);
               BaseData data = new Gson().fromJson(dataString,BaseData.class);
               Log.d("com.palm.id.log"," refreshToken -----> data.code "+data.code);
               // Code 400006 is swallowed without any callback; other 400 codes are shown.
               if(data.code != 400006) {
                   deliverError(data);
               }

           } else {
               // Other statuses only close the response, so the subclass sees no result or error.
               response.close();
           }
        }catch(Exception e){
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverError(data);
            Log.d("com.palm.id.log"," refreshToken ----->"+e.getMessage());
        }

    }


    /**
     * Sends the session's signature as publicKey1061, getSignatureHash's value as keyId and the
     * device id.
     */
    public final void applyKey(){
        if(keyRetries >= 3){
            return;
        }
        keyRetries++;

        ApplyKeyReq params = new ApplyKeyReq();
        params.publicKey1061 = SessionManager.SingletonHolder.instance.getSignatureBase64(context);
        params.keyId = SessionManager.SingletonHolder.instance.getSignatureHash(context);
        params.deviceId = CryptoUtils.getDeviceId(context);
        NetworkProxy networkProxy = new NetworkProxy(context);
        Response response = networkProxy.postSync("/sdk/config/apply-key",params);
        try{
            if(response.isSuccessful()){
                // The server accepting the key is enough to retry; the response body is only closed.
                Log.d("com.palm.id.log","applyKey -----> isSuccessful");
                response.close();
                retry();
            } else if(response.code() == 400){
                String dataString = response.body().string();
                Log.d("com.palm.id.log"," applyKey -----> ERROR_PARAM"+dataString);
                BaseData data = new Gson().fromJson(dataString,BaseData.class);
                Log.d("com.palm.id.log"," applyKey -----> data.code "+data.code);
                deliverError(data);
            } else {
                response.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            deliverError(data);
            Log.d("com.palm.id.log"," applyKey ----->"+e.getMessage());
        }
    }
}
