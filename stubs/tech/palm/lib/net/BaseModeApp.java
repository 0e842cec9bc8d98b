// Stand-in for the platform lib's BaseModeApp; not the real library.
package tech.palm.lib.net;

public class BaseModeApp {

    public static int MODE = 1;
}
