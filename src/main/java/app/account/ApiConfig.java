/*
 * Placeholder configuration type whose constructor accepts a URL but keeps nothing.
 */
package app.account;

public class ApiConfig {
    public ApiConfig(String url) {}
}
