package app.config;

/**
 * The host's client id (the palmId given to applyKey), sent with code, captcha and login
 * requests.
 */
public class ClientConfig {

    public static ClientConfig instance = new ClientConfig();

    public String clientId;
}
