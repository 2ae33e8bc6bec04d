// Stand-in for the maker's key/value store interface (hyperion.hap.IStoreManager): strings saved
// under a name and read back.
package hyperion.hap;

public interface IStoreManager {

    void saveString(String key, String value);

    /**
     * The saved string, or null when nothing was saved under key.
     */
    String loadString(String key);
}
