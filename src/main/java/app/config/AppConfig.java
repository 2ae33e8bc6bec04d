package app.config;

import java.util.HashMap;

/**
 * Holds shared configuration values; one instance is built eagerly and exposed through Holder.
 */
public class AppConfig {

    public String mUid = "palmid";

    public static class Holder{
        public static AppConfig instance = new AppConfig();
    }
    public AppConfig(){
        new HashMap<>();
    }
}
