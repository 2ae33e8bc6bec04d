// Stand-in for the maker's Palm ID SDK constants (com.transsion.palmsdk.PalmConstants): the server
// mode the account provider sets.
package com.transsion.palmsdk;

public class PalmConstants {

    public static int SERVER_MODE;
}
