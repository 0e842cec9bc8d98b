// Stand-in for the host SDK's PalmConstants; not the real library.
package com.transsion.palmsdk;

public class PalmConstants {

    public static int SERVER_MODE = 1;
}
