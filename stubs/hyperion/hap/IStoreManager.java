// Stand-in for the key store library's IStoreManager interface; not the real library.
package hyperion.hap;

public interface IStoreManager {

    void saveString(String key, String value);

    /** The stored value, or null when absent. */
    String loadString(String key);
}
