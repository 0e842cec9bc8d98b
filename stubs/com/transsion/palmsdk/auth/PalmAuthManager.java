// Stand-in for the host SDK's PalmAuthManager (keeps the auth requests the host created); not the real library.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PalmAuthManager {

    private static final PalmAuthManager INSTANCE = new PalmAuthManager();

    private final Map<String, PalmAuthRequest> requests = new ConcurrentHashMap<>();

    public static PalmAuthManager getInstance(Context ctx) {
        return INSTANCE;
    }

    public PalmAuthRequest getAuthRequest(String id) {
        if (id == null) {
            return null;
        }
        return requests.get(id);
    }

    /** Host side: makes a request with a new unique id and keeps it. */
    public PalmAuthRequest createAuthRequest(String appId) {
        String id = UUID.randomUUID().toString();
        PalmAuthRequest request = new PalmAuthRequest(id, appId);
        requests.put(id, request);
        return request;
    }
}
