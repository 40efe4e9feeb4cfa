/*
 * Checks DefaultSTSClient against the token service that StandIns serves on port 8080. The tests
 * cover the subject, audience and claim attributes of the issued SAML 1.1 assertion, the subject
 * for a user without an IdP, a refused password, and the MessageBody binding. The client helper
 * fixes the endpoint, audience, token type and Bearer key type, so each test varies only the ActAs
 * user.
 */
package br.rnp.stcfed.sts.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import br.rnp.stcfed.stubs.StandIns;
import br.rnp.stcfed.sts.client.ObjectFactory;
import br.rnp.stcfed.sts.client.STSClient;
import br.rnp.stcfed.sts.tools.RNPClaims;

import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultSTSClientTest {

    private static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";
    private static HttpServer sts;

    @BeforeClass
    public static void startSts() throws Exception {
        sts = StandIns.http(8080);
    }

    @AfterClass
    public static void stopSts() {
        sts.stop(0);
    }

    /**
     * idp, username and password form the ActAs identity; idp may be null.
     */
    private static STSClient client(String idp, String username, String password) {
        STSClient client = new DefaultSTSClient();
        client.setStsEndpoint("http://localhost:8080/RNPSecurityTokenService/RNPSTS");
        client.setServiceAppliesTo("http://localhost:8080/servico");
        client.setTokenType("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1");
        client.getSTSConfig().setKeyType("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer");
        client.setActAsIdpId(idp);
        client.setActAsUsername(username);
        client.setActAsPassword(password);
        return client;
    }

    private static String text(Element assertion, String localName) {
        // Returns the text of the first SAML element with that name anywhere below assertion;
        // throws NullPointerException when there is none.
        return assertion.getElementsByTagNameNS(SAML, localName).item(0).getTextContent();
    }

    @Test
    public void issuedTokenIsAnAssertionWithSubjectAudienceAndOneAttributePerClaim() throws Exception {
        STSClient client = client("ifsc", "usuario.exemplo", "PASSWORD_PLACEHOLDER");
        RNPClaims claims = new RNPClaims();
        // Only the surname claim is requested, so exactly one Attribute is expected, and it holds
        // the surname value.
        claims.addClaimType("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname");
        client.setClaims(claims);

        Element assertion = client.getIssuedToken();

        assertEquals("Assertion", assertion.getLocalName());
        // The subject is username@idp, built from the ActAs idp and username.
        assertEquals("usuario.exemplo@ifsc", text(assertion, "NameIdentifier"));
        assertEquals("http://localhost:8080/servico", text(assertion, "Audience"));
        NodeList attributes = assertion.getElementsByTagNameNS(SAML, "Attribute");
        assertEquals(1, attributes.getLength());
        assertEquals("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname",
                ((Element) attributes.item(0)).getAttribute("AttributeName"));
        assertEquals("Exemplo", attributes.item(0).getTextContent());
    }

    @Test
    public void actAsUserWithoutIdpIsSentAsTheBareUsername() throws Exception {
        // With a null idp, the subject is the username alone, with no @ suffix.
        Element assertion = client(null, "convidado", "senha-convidado").getIssuedToken();
        assertEquals("convidado", text(assertion, "NameIdentifier"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        STSClient client = client("ifsc", "usuario.exemplo", "errada");
        // The STS refusal reaches the caller as a SOAPFaultException, not wrapped in another
        // exception.
        assertThrows(SOAPFaultException.class, client::getIssuedToken);
    }

    @Test
    public void messageBodyIsARootElementOfTheMessageNamespace() throws Exception {
        StringWriter xml = new StringWriter();
        // Marshals a MessageBody made by ObjectFactory and checks that it is written with an
        // unprefixed namespace declaration.
        JAXBContext.newInstance(ObjectFactory.class).createMarshaller()
                .marshal(new ObjectFactory().createMessageBody(), xml);
        assertEquals(true, xml.toString().contains("MessageBody xmlns=\"http://schemas.message.com/Message\""));
    }
}
