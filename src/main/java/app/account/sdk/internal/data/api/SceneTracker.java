package app.account.sdk.internal.data.api;

/**
 * Tracker of one scene, such as "LOGIN".
 */
public class SceneTracker {

    public String scene;

    public SceneTracker(String scene) {
        this.scene = scene;
    }
}
