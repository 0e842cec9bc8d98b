/*
 * Process-wide holder for the client id that is sent as the Client-ID header.
 */
package app.identity;

public class AppIdentity {

    public String clientId = "YOUR_CLIENT_ID";

    public static class Holder {
        public static AppIdentity instance = new AppIdentity();
    }

}
