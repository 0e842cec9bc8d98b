/*
 * An empty interface that declares no methods.
 */
package seltalio.account;

public interface ContextHolder {
}
