package app.account;

/**
 * Marks that the login presenter has started a cloud config refresh.
 */
public class CloudConfigLoader {
}
