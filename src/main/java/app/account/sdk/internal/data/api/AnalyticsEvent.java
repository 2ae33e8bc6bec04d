package app.account.sdk.internal.data.api;

/**
 * An analytics event held by the login presenter.
 */
public class AnalyticsEvent {
}
