/*
 * Sends JSON POST requests only after checking that the given Context sees a usable network.
 * postAsync enqueues the call on the client from HttpClientHolder and lets a ResponseCallback
 * handle the outcome. postSync blocks and returns the raw Response for the caller to read. Both
 * pass the url through CryptoUtils.encryptUrl and serialize params with Gson. When no network is
 * found, nothing is sent, and an Activity context gets the no-network dialog instead.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import a.a.a.a.b.network.NetworkDialog;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkProxy{

    /**
     * Used for the connectivity check, the HTTP client, error strings and offline UI; a null
     * context counts as having no network.
     */
    public Context context;

    public NetworkProxy(Context context) {
        this.context = context;
    }

    /**
     * The callback hears about every outcome here except being offline, where it is never invoked
     * and only the UI reacts.
     */
    public <T> void postAsync(String url, Object params, ResponseCallback<T> callback){
        boolean hasNet;
        if(context == null){
            hasNet = false;
        }else{
            ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Starts as offline, so a missing ConnectivityManager leaves the request unsent.
            hasNet = false;
            if (connectivity != null) {
                try {
                    // API 23 and up inspect the active network's transports, and a network with
                    // none of WIFI, CELLULAR, VPN or ETHERNET counts as offline. Older releases
                    // fall back to NetworkInfo.isConnected. Any exception while querying is
                    // treated as no network.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        Network network = connectivity.getActiveNetwork();
                        if(network != null){
                            NetworkCapabilities nc = connectivity.getNetworkCapabilities(network);
                            if(nc != null){
                                if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    hasNet = true;
                                }
                            }
                        }
                    } else {
                        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                        hasNet = (networkInfo != null) && networkInfo.isConnected();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    hasNet = false;
                }
            }
        }



        if(hasNet){
            Context appContext = context;
            String requestUrl = CryptoUtils.encryptUrl(url);
            try{
                Request.Builder requestBuilder = new Request.Builder().url(requestUrl);
                // Null params post an empty body, unlike postSync, which serializes null.
                String json = "";
                if (params != null) {
                    Gson gson = new Gson();
                    json = gson.toJson(params);
                }

                requestBuilder.post(RequestBody.create(UrlBuilder.JSON_TYPE, json));
                // ResponseCallback implements OkHttp's Callback, so the result goes straight to
                // its onResponse or onFailure on an OkHttp thread.
                HttpClientHolder.getClient(appContext).newCall(requestBuilder.build()).enqueue(callback);
            } catch (Exception e) {
                // A failure while building or enqueueing is reported as code 1 with the
                // network-unavailable message.
                if(callback instanceof ResponseCallback){
                    BaseData data = new BaseData();
                    data.code = 1;
                    data.message = appContext.getString(R.string.xn_net_unavailable);
                    callback.deliverError(data);
                }
                Log.e("NetWorkProxy", Log.getStackTraceString(e));
            }

        }else{
            // A BaseActivity's loading indicator is dismissed before any Activity gets
            // showNoNetworkDialog from the shared NetworkDialog instance.
            if(context instanceof BaseActivity){
                ((BaseActivity)context).dismissLoading();
            }
            if(context instanceof Activity){
                NetworkDialog.SingletonHolder.instance.showNoNetworkDialog(context);
            }
        }
    }

    /**
     * Blocks until the server answers, so Android forbids calling it on the main thread. It
     * returns null when offline or when the call throws, and the caller must close a non-null
     * Response.
     */
    public Response postSync(String url, Object params){
        boolean hasNet;
        if(context == null){
            hasNet = false;
        }else{
            ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            hasNet = false;
            if (connectivity != null) {
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        Network network = connectivity.getActiveNetwork();
                        if(network != null){
                            NetworkCapabilities nc = connectivity.getNetworkCapabilities(network);
                            if(nc != null){
                                if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    hasNet = true;
                                }
                            }
                        }
                    } else {
                        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                        hasNet = (networkInfo != null) && networkInfo.isConnected();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    hasNet = false;
                }
            }
        }


        if(hasNet){
            Context appContext = context;
            String requestUrl = CryptoUtils.encryptUrl(url);
            try{
                Request.Builder requestBuilder = new Request.Builder().url(requestUrl);
                Gson gson = new Gson();
                // Null params are still serialized here, and Gson writes them as the text null.
                String json = gson.toJson(params);
                requestBuilder.post(RequestBody.create(UrlBuilder.JSON_TYPE, json));
                return HttpClientHolder.getClient(appContext).newCall(requestBuilder.build()).execute();
            } catch (Exception e) {

                Log.e("NetWorkProxy", Log.getStackTraceString(e));
            }

        }else{
            // Offline here shows the dialog for an Activity but dismisses no loading indicator.
            if(context instanceof Activity){
                NetworkDialog.SingletonHolder.instance.showNoNetworkDialog(context);
            }
        }
        return null;
    }
}
