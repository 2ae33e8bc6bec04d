/*
 * Holds the JSON media type for POST bodies and a query-string appender.
 */
package app.net;

import java.util.HashMap;

import okhttp3.MediaType;

public class UrlBuilder {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public final String appendParams(String url, HashMap<String,String> params){
        String result = url;
        if(params != null && params.size() > 0){
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for(String key : params.keySet()){
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
            // Cuts the trailing &, so url /x with {a=1} gives /x?a=1. Null or empty params return
            // url unchanged, values are not encoded, and key order follows the HashMap.
            result = sb.toString().substring(0,sb.length()-1);
        }
        return result;
    }

}
