// Stand-in for the key store library's ICryptoManager interface; not the real library.
package hyperion.hap;

import java.util.List;

public interface ICryptoManager {

    /** X.509-encoded public key of the alias, or null when the alias has no key. */
    byte[] exportKey(String alias);

    List<String> aliases();

    void generateKey(String alias, int type);
}
