package app.account.sdk.internal.data.api;

/**
 * Tracker of the login page's events, created with the login presenter.
 */
public class EventTracker {

    public EventTracker() {
    }
}
