// Stand-in for the maker's network library mode holder (tech.palm.lib.net.BaseModeApp): the server
// mode the account provider sets.
package tech.palm.lib.net;

public class BaseModeApp {

    public static int MODE;
}
