/*
 * Robolectric tests for SessionManager's saved config and the device's signature key. The first
 * test checks that saveConfig replaces only the two tokens of the JSON saved under "config" and
 * keeps its isKeyUploaded value. It also checks that isKeyUploaded follows both the saved JSON and
 * setKeyUploaded. The second test checks that the key hash is the lowercase hex SHA-256 of the
 * Base64-decoded exported key and is the same on every call. It also checks that with no store
 * every reader gives an empty or null answer and writes change nothing.
 */
package a.a.a.a.b.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.StoreManagerLite;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void saveConfigKeepsOtherFieldsAndKeyUploadedComesFromFlagOrString() {
        SessionManager manager = new SessionManager();
        StoreManagerLite store = StoreManagerLite.Companion.getInstance(Host.app());
        assertNull(manager.getConfig());
        assertFalse(manager.isKeyUploaded());
        manager.setKeyUploaded(true);
        assertTrue(manager.isKeyUploaded());
        manager.setKeyUploaded(false);

        // Seeds the store directly with a saved config whose key flag is true, so saveConfig must
        // keep that flag while it replaces the tokens.
        store.saveString("config", "{\"token\":\"t0\",\"refreshToken\":\"r0\",\"isKeyUploaded\":true}");
        manager.saveConfig("t1", "r1");
        Config config = manager.getConfig();
        assertEquals("t1", config.token);
        assertEquals("r1", config.refreshToken);
        assertTrue(config.isKeyUploaded);
        assertTrue(manager.isKeyUploaded());

        // The flag is read from the saved JSON each time, so replacing that JSON turns
        // isKeyUploaded false until it is set again.
        store.saveString("config", "{\"token\":\"t2\",\"isKeyUploaded\":false}");
        assertFalse(manager.isKeyUploaded());
        manager.setKeyUploaded(true);
        assertTrue(manager.isKeyUploaded());
    }

    @Test
    public void keyHashIsSha256OfTheExportedKeyAndNoStoreGivesEmptyAnswers() throws Exception {
        SessionManager manager = new SessionManager();
        String hash = manager.getSignatureHash(Host.app());
        String key = manager.getSignatureBase64(Host.app());
        assertTrue(hash, hash.matches("[0-9a-f]{64}"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Base64.decode(key, Base64.NO_WRAP));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), hash);
        assertEquals(hash, manager.getSignatureHash(Host.app()));

        // Clearing the store field makes every later call run without any backing storage.
        manager.store = null;
        assertEquals("", manager.getSignatureHash(Host.app()));
        assertNull(manager.getSignatureBase64(Host.app()));
        assertNull(manager.getConfig());
        assertNull(manager.getLinkedBd());
        manager.setKeyUploaded(true);
        manager.saveConfig("t", "r");
        assertFalse(manager.isKeyUploaded());
    }
}
