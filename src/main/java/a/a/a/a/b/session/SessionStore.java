/*
 * Member-less type used for SessionManager's store field; callers cast it to AppContextStore.
 */
package a.a.a.a.b.session;

public interface SessionStore {
}
