/*
 * Holds an app id string, with one eagerly created shared instance in Holder.
 */
package app.config;

public class AppConfig {

    public String appId = "palmid";

    public static class Holder{
        public static AppConfig instance = new AppConfig();
    }
    public AppConfig(){
    }
}
