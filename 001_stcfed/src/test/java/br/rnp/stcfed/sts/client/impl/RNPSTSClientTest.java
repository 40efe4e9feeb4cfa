/*
 * Exercises RNPSTSClient against the HTTP servers that StandIns starts once on port 8080 for the
 * whole class. The tests cover the token main prints, the signed assertion that wraps the STS
 * token, how failures surface, and the secured Hello call. Printed output is checked through run,
 * which redirects System.out. Signatures are verified with the same PKCS12 keystore the client
 * signs with, and extra keystores are built in a temporary folder.
 */
package br.rnp.stcfed.sts.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.rnp.stcfed.RNPSTS;
import br.rnp.stcfed.stubs.StandIns;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalTime;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.WebServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.xml.security.SecurityException;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class RNPSTSClientTest {

    /**
     * Relative path, resolved against the working directory of the test run; the client signs with
     * this file and the test verifies with it.
     */
    private static final String KEYSTORE = "../stubs/keystore.p12";
    private static HttpServer standIns;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = StandIns.http(8080);
    }

    @AfterClass
    public static void stopStandIns() {
        // stop(0) closes at once without waiting for open exchanges, which frees port 8080 for
        // other test classes that bind it.
        standIns.stop(0);
    }

    /**
     * Points System.out at an autoflushing UTF-8 buffer while job runs and returns what was
     * printed. The finally block restores the real stream even when job throws; the exception then
     * propagates and the captured text is lost.
     */
    private static String run(ThrowingRunnable job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runnable cannot throw checked exceptions, and the calls under test may.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void mainPrintsTheDefaultUsersTokenWithItsClaims() throws Exception {
        // Called with no arguments, main must print a token with the default user's id, qualified
        // by the IdP, plus the given-name and surname values.
        String printed = run(() -> RNPSTSClient.main(new String[0]));
        assertTrue(printed, printed.contains("<saml:NameIdentifier>usuario.exemplo@ifsc</saml:NameIdentifier>"));
        assertTrue(printed, printed.contains("<saml:AttributeValue>Usuário</saml:AttributeValue>"));
        assertTrue(printed, printed.contains("<saml:AttributeValue>Exemplo</saml:AttributeValue>"));
    }

    @Test
    public void tokenFromStsIsWrappedInAnAssertionSignedWithTheKeystore() throws Exception {
        RNPSTSClient client = new RNPSTSClient();
        client.setSignerKeystorePath(KEYSTORE);
        Element signed = client.getAssertionAsSecurityTokenFromSts();

        // Read back as the receiving service would: from the serialized XML.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // DocumentBuilderFactory is not namespace aware by default; without this, the NS lookups
        // and the SAML unmarshalling below would not match any elements.
        dbf.setNamespaceAware(true);
        Element received = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
                XMLHelper.nodeToString(signed).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Assertion assertion = client.getSaml1Assertion(received);
        // The signed assertion names the STS endpoint as issuer, the applies-to service as
        // audience, and the bare username as subject.
        assertEquals(client.getStsEndpoint(), assertion.getIssuer());
        assertEquals(client.getServiceAppliesTo(), assertion.getConditions().getAudienceRestrictionConditions()
                .get(0).getAudiences().get(0).getUri());
        assertEquals("usuario.exemplo", assertion.getAuthenticationStatements().get(0).getSubject()
                .getNameIdentifier().getNameIdentifier());
        // Element lookups search descendants only, so this expects exactly one SAML assertion
        // nested below the received root.
        assertEquals(1, received.getElementsByTagNameNS("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion").getLength());

        KeyStore keystore = KeyStore.getInstance("PKCS12");
        keystore.load(new FileInputStream(KEYSTORE), "changeit".toCharArray());
        X509Certificate certificate = (X509Certificate) keystore.getCertificate("xws-security-server");
        // Builds a credential holding only the certificate's public key; validate throws when the
        // signature does not match, which fails the test.
        new SignatureValidator(SecurityHelper.getSimpleCredential(certificate, null))
                .validate(assertion.getSignature());
    }

    @Test
    public void failuresComeBackAsRNPSecurityTokenException() throws Exception {
        RNPSTSClient client = new RNPSTSClient();
        client.setSignerKeystorePath(KEYSTORE);
        // A wrong password must come back as RNPSecurityTokenException here, whereas callService
        // lets a WebServiceException through.
        client.setPassword("errada");
        assertThrows(RNPSecurityTokenException.class, client::getAssertionAsSecurityTokenFromSts);

        // A keystore that cannot be read fails with its cause, not a null credential.
        RNPSTSClient missing = new RNPSTSClient();
        missing.setSignerKeystorePath(folder.getRoot() + "/missing.p12");
        assertTrue(assertThrows(RNPSecurityTokenException.class, missing::getAssertionAsSecurityTokenFromSts)
                .getCause() instanceof SecurityException);

        // An EC key cannot make the RSA-SHA1 signature: no unsigned assertion comes back.
        String ecKeystore = folder.getRoot() + "/ec.p12";
        // Creates a PKCS12 keystore holding an EC key under the alias the client reads, so only
        // the key algorithm differs. Checking keytool's exit code keeps a keytool failure from
        // passing as the expected exception.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "EC", "-alias", "xws-security-server", "-dname", "CN=ec", "-storetype", "PKCS12",
                "-keystore", ecKeystore, "-storepass", "changeit").inheritIO().start().waitFor());
        RNPSTSClient ec = new RNPSTSClient();
        ec.setSignerKeystorePath(ecKeystore);
        assertTrue(assertThrows(RNPSecurityTokenException.class, ec::getAssertionAsSecurityTokenFromSts)
                .getCause() instanceof SignatureException);
    }

    @Test
    public void callServicePrintsTheAnswerOfTheSecuredService() throws Exception {
        String hour = String.format("%02d", LocalTime.now().getHour());
        String printed = run(() -> new RNPSTSClient().callService());
        assertTrue(printed, printed.contains("Resposta: Hello STSClient (usuario.exemplo@ifsc)"));
        // 24-hour clock, two-digit hour and three-digit milliseconds
        assertTrue(printed, printed.matches("(?s)Início: \\d\\d\\.\\d\\d\\.\\d{4} " + hour + ":\\d\\d:\\d\\d,\\d{3}\n.*"));

        RNPSTSClient wrongPassword = new RNPSTSClient();
        wrongPassword.setPassword("errada");
        // With the default client and a wrong password, the refusal surfaces as a
        // WebServiceException, of which SOAPFaultException is a subclass.
        assertThrows(WebServiceException.class, wrongPassword::callService);
    }

    @Test
    public void bothServiceDescriptionsOpenTheStsPort() {
        QName port = new QName("http://stcfed.rnp.br/", "IRNPSTS_Port");
        // These are two RNPSTS service classes from different packages, and the first port each
        // one lists must be the STS port.
        Iterator<QName> ports = new RNPSTS().getPorts();
        assertEquals(port, ports.next());
        assertEquals(port, new br.rnp.stcfed.sts.client.RNPSTS().getPorts().next());
    }
}
