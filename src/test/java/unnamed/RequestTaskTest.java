/*
 * Checks how widget requests fail. An HTTP error clears the stored credentials and the cached
 * entry and shows a network message. An unreachable proxy leaves the screen's level at 1 with the
 * network-error text. A could-not-login reply clears the credentials.
 */
package unnamed;

import static unnamed.Emulator.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;

import com.widgets.app.Transitions;

public class RequestTaskTest {
    @Test
    public void anHttpErrorClearsTheCredentialsAndTheCacheEntryAndIsShown() {
        Emulator.home();
        Settings.set("Twitter_Username", "nobody");
        Settings.set("Twitter_Password", "secret");
        // Stale credentials and a cache entry are planted first so that their clearing can be
        // seen.
        CacheStore.store.put("Twitter_Timeline", new byte[] {1});
        Emulator.choose("Twitter");
        Emulator.waitFor("the credentials cleared", () -> Settings.get("Twitter_Username").equals(""));
        assertEquals("", Settings.get("Twitter_Password"));
        assertNull(CacheStore.store.get("Twitter_Timeline"));
        Emulator.waitFor("the message", () -> Transitions.overlay.isVisible() && Transitions.overlay.getValue().endsWith("could not connect. Please check network or airtime."));
    }

    @Test
    public void anUnreachableServerCallsProcessMinusOne() throws Exception {
        Emulator.home();
        String port = System.getProperty("http.proxyPort");
        // The port is bound and released at once, so nothing listens on it and the connection
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            screen("Weather").setLevel(0);
            // The task runs on the test thread, so its outcome is in place when run returns.
            screen("Weather").createTask().run();
        } finally {
            // Restored in finally so that later tests still reach the stub server.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(1, screen("Weather").getLevel());
        assertEquals(HttpClient.NETWORK_ERROR, Transitions.overlay.getValue());
    }

    @Test
    public void aCouldNotLoginReplyClearsTheCredentials() {
        Emulator.home();
        Settings.set("Chat_Username", "nobody");
        Settings.set("Chat_Password", "secret");
        Emulator.choose("Chat");
        Emulator.waitFor("the credentials cleared", () -> Settings.get("Chat_Username").equals(""));
        assertEquals("", Settings.get("Chat_Password"));
    }
}
