/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package a.a.a.a.b.session;

public class SessionStub {
}
