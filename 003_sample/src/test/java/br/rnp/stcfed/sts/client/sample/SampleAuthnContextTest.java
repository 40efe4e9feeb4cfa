/*
 * Drives SampleAuthnContext against HTTPS identity-provider token services that StandIns starts on
 * port 443. Observer notifications are counted through a successful sign-in, a refused sign-in and
 * logoff.
 */
package br.rnp.stcfed.sts.client.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.rnp.stcfed.stubs.StandIns;

import com.sun.net.httpserver.HttpsServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The JVM resolves idp-a/idp-b.example and trusts the stand-in's keystore through surefire's argLine. */
public class SampleAuthnContextTest {

    private static HttpsServer idps;

    @BeforeClass
    public static void startIdps() throws Exception {
        // One server answers for both IdP hosts, using the certificate in the PKCS12 file in the
        // stubs folder.
        idps = StandIns.https(443, "../stubs/keystore.p12");
    }

    @AfterClass
    public static void stopIdps() {
        idps.stop(0);
    }

    @Test
    public void signInNotifiesAndReadsTheNamesThenLogoffClears() {
        SampleAuthnContext context = new SampleAuthnContext();
        AtomicInteger notified = new AtomicInteger();
        context.addObserver((o, arg) -> notified.incrementAndGet());

        // IdP index 1 with valid credentials gives one notification, the authenticated flag and
        // both names.
        context.authenticate(1, "maria.souza", "senha-uff");
        assertEquals(1, notified.get());
        assertTrue(context.isAuthenticated());
        assertFalse(context.isError());
        assertEquals("Maria", context.getGivenName());
        assertEquals("Souza", context.getSurname());

        // A refused password on IdP 0 still notifies once and sets the error flag.
        context.authenticate(0, "usuario.exemplo", "errada");
        assertEquals(2, notified.get());
        assertTrue(context.isError());

        // logoff also notifies and clears both flags.
        context.logoff();
        assertEquals(3, notified.get());
        assertFalse(context.isAuthenticated());
        assertFalse(context.isError());
    }
}
