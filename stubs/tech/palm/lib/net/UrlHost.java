// Stand-in for the platform lib's UrlHost; not the real library.
package tech.palm.lib.net;

public class UrlHost {

    /** The account server address from the system property "account.host"; "" when unset. */
    public static String getAccountHost() {
        String host = System.getProperty("account.host", "").trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
