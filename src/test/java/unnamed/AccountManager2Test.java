package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qihoo360.accounts.QihooAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Runs on the app's own Application: the storage key is made from its package name. */
@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {

    /** A new process starts without the in-memory copy. */
    private static void restart() throws Exception {
        Field cached = AccountManager2.class.getDeclaredField("cachedAccount");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void signedInAccountIsStoredEncryptedLoadsAfterARestartAndIsClearedOnLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager2.saveAccount(app, new QihooAccount("alice", "4004", "qtoken", "ttoken", false, null));
        String stored = app.getSharedPreferences("acc", 0).getString("login_account_id", null);
        assertNotNull(stored);
        assertFalse(stored.contains("ttoken"));

        restart();
        QihooAccount loaded = AccountManager2.loadAccount(app);
        assertEquals("alice", loaded.getAccountName());
        assertEquals("4004", loaded.qid);
        assertEquals("ttoken", loaded.tCookie);
        assertTrue(AccountManager2.isLoggedIn(app));

        AccountManager2.clearAccount(app);
        restart();
        assertNull(AccountManager2.loadAccount(app));
        assertFalse(AccountManager2.isLoggedIn(app));
    }
}
