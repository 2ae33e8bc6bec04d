package account.sdk.core.internal.data.model;

/**
 * The cloud config model, created once and kept on the login presenter.
 */
public class CloudConfigModel {

    public CloudConfigModel() {
    }
}
