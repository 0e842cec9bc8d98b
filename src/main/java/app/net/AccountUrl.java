/*
 * Builds account API URLs by putting the account host in front of a path.
 */
package app.net;

import tech.palm.lib.net.UrlHost;

public class AccountUrl {

    public static String getAccountUrl(String path) {
        return UrlHost.getAccountHost() + path;
    }

}
