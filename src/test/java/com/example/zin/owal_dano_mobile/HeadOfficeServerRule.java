package com.example.zin.owal_dano_mobile;

import android.os.Looper;
import android.provider.Settings;

import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.database.DBAdapter;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import headoffice.HeadOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the head-office server stand-in (stubs/server) in this JVM with its data file, and points
 * the app's fixed addresses at it through the JVM proxy settings, as the launcher does. The device
 * is the one the data file registers, and the app starts as a fresh process would; server() reads
 * back what the server keeps.
 */
public class HeadOfficeServerRule extends ExternalResource {

    /** ANDROID_ID whose uuid (38364da4-...) is the registered device of stubs/server/headoffice.tsv. */
    public static final String REGISTERED_ANDROID_ID = "4a0c1f2e3d5b6a79";
    /**
     * The keys alternate host and port. before() sets even indices to the loopback host and odd
     * indices to the server's port, so the pairs must stay in this order.
     */
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "socksProxyHost", "socksProxyPort"};

    private HeadOfficeServer server;
    /**
     * Holds each proxy property as it was before the test. null means it was unset, and after()
     * clears it rather than setting it.
     */
    private final String[] saved = new String[PROXY_KEYS.length];

    public HeadOfficeServer server() {
        return server;
    }

    public static void setAndroidId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Runs the main looper until done holds: network answers and the socket thread's messages arrive there. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds. Each round idles the main looper, then sleeps 20 ms so other
        // threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server take any free port, so the proxy ports are read from port() only
        // after start().
        server = new HeadOfficeServer(0, Paths.get("stubs/server/headoffice.tsv")).start();
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            saved[i] = System.getProperty(PROXY_KEYS[i]);
            System.setProperty(PROXY_KEYS[i], i % 2 == 0 ? "127.0.0.1" : String.valueOf(server.port()));
        }
        setAndroidId(REGISTERED_ANDROID_ID);
        // a fresh process: no store chosen, no database handle left from an earlier test
        DefaultUserDAO.setStore_cd(null);
        DefaultUserDAO.setStore_nm(null);
        // mInstance is reached by reflection. Its helper is closed before the field is nulled, so
        // no open database from an earlier test carries over.
        Field instance = DBAdapter.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DBAdapter) instance.get(null)).dbHelper.close();
        instance.set(null, null);
    }

    @Override
    protected void after() {
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            if (saved[i] == null) System.clearProperty(PROXY_KEYS[i]);
            else System.setProperty(PROXY_KEYS[i], saved[i]);
        }
        try {
            // after() declares no checked exceptions, so a failed close is rethrown unchecked,
            // after the proxy settings are already restored.
            server.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
