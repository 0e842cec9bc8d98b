/*
 * Holds the JSON media type used for request bodies and a helper that appends query parameters to
 * a path.
 */
package app.net;

import java.util.HashMap;

import okhttp3.MediaType;

public class UrlBuilder {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each pair is added as k=v& and the trailing & is dropped, so /a with {x=1} gives /a?x=1. A
     * null or empty map returns the path unchanged.
     */
    public final String appendParams(String path, HashMap<String, String> requestData) {
        String url = path;

        if (requestData != null && requestData.size() > 0) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            for (String k : requestData.keySet()) {
                builder.append(k).append("=").append(requestData.get(k)).append("&");
            }

            url = builder.toString().substring(0, builder.length() - 1);
        }

        return url;
    }
}
