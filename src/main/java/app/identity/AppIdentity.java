package app.identity;

import java.util.HashMap;

public class AppIdentity {

    public String clientId = "YOUR_CLIENT_ID";

    public AppIdentity() {
        new HashMap<>();
    }

    public static class Holder {
        public static AppIdentity instance = new AppIdentity();
    }

}
