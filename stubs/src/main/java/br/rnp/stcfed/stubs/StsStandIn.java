/*
 * Serves the filled-in WSDL on GET and wraps it in a MetadataExchange reply for a POST to /mex.
 * Any other POST gets a token when the ActAs username and password match a users.txt entry. The
 * SOAP version of every POST reply follows the request's envelope.
 */
package br.rnp.stcfed.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Security Token Service (RNPSTS and the identity providers' STSs): serves its
 * WSDL at ?wsdl and at /mex (WS-MetadataExchange), and answers a WS-Trust 1.3 Issue request whose
 * ActAs UsernameToken matches users.txt with a SAML 1.1 assertion holding the requested claims.
 */
public class StsStandIn implements HttpHandler {

    static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";

    /** user@idp -> {password, given name, surname} */
    private final Map<String, String[]> users = new HashMap<>();
    private final String wsdlTemplate = StandIns.resource("sts.wsdl");

    public StsStandIn() throws IOException {
        for (String line : StandIns.resource("users.txt").split("\n")) {
            String[] f = line.trim().split(";");
            if (f.length == 4 && !line.startsWith("#")) {
                users.put(f[0], new String[] {f[1], f[2], f[3]});
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String address = StandIns.address(ex);
        boolean mex = address.endsWith("/mex");
        String wsdl = String.format(wsdlTemplate,
                mex ? address.substring(0, address.length() - 4) : address);
        if ("GET".equals(ex.getRequestMethod())) {
            StandIns.send(ex, 200, "text/xml", wsdl);
            return;
        }
        Document request = StandIns.parse(ex);
        String soapNs = request.getDocumentElement().getNamespaceURI();
        if (mex) {
            StandIns.soap(ex, 200, soapNs, "<mex:Metadata xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\">"
                    + "<mex:MetadataSection Dialect=\"http://schemas.xmlsoap.org/wsdl/\">" + wsdl
                    + "</mex:MetadataSection></mex:Metadata>");
            return;
        }
        Element rst = request.getDocumentElement();
        Element token = StandIns.first(StandIns.first(rst, "ActAs"), "UsernameToken");
        String user = StandIns.text(StandIns.first(token, "Username"));
        String[] entry = users.get(user);
        // Only the password is compared; the request's own security header, signature and
        // timestamp are not checked.
        if (entry == null || !entry[0].equals(StandIns.text(StandIns.first(token, "Password")))) {
            StandIns.fault(ex, "Usuário ou senha inválidos: " + user);
            return;
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        Instant expires = now.plus(1, ChronoUnit.HOURS);
        String appliesTo = StandIns.text(StandIns.first(StandIns.first(rst, "AppliesTo"), "Address"));
        StringBuilder attributes = new StringBuilder();
        NodeList claims = rst.getElementsByTagNameNS("*", "ClaimType");
        for (int i = 0; i < claims.getLength(); i++) {
            String uri = ((Element) claims.item(i)).getAttribute("Uri");
            String value = uri.endsWith("/givenname") ? entry[1] : uri.endsWith("/surname") ? entry[2] : null;
            if (value != null) {
                attributes.append("<saml:Attribute AttributeName=\"").append(StandIns.esc(uri))
                        .append("\" AttributeNamespace=\"http://schemas.xmlsoap.org/ws/2005/05/identity/claims\">")
                        .append("<saml:AttributeValue>").append(StandIns.esc(value))
                        .append("</saml:AttributeValue></saml:Attribute>");
            }
        }
        // The assertion carries no signature and uses bearer confirmation. It lasts one hour from
        // the current time truncated to milliseconds, and only givenname and surname claims get
        // values.
        String assertion = "<saml:Assertion xmlns:saml=\"" + SAML + "\" MajorVersion=\"1\" MinorVersion=\"1\""
                + " AssertionID=\"_" + UUID.randomUUID() + "\" Issuer=\"" + StandIns.esc(address)
                + "\" IssueInstant=\"" + now + "\">"
                + "<saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + expires + "\">"
                + (appliesTo == null ? "" : "<saml:AudienceRestrictionCondition><saml:Audience>"
                        + StandIns.esc(appliesTo) + "</saml:Audience></saml:AudienceRestrictionCondition>")
                + "</saml:Conditions><saml:AttributeStatement><saml:Subject><saml:NameIdentifier>"
                + StandIns.esc(user) + "</saml:NameIdentifier><saml:SubjectConfirmation><saml:ConfirmationMethod>"
                + "urn:oasis:names:tc:SAML:1.0:cm:bearer</saml:ConfirmationMethod></saml:SubjectConfirmation>"
                + "</saml:Subject>" + attributes + "</saml:AttributeStatement></saml:Assertion>";
        StandIns.soap(ex, 200, soapNs, "<wst:RequestSecurityTokenResponseCollection"
                + " xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\""
                + " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + "<wst:RequestSecurityTokenResponse><wst:TokenType>"
                + "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1</wst:TokenType>"
                + "<wst:RequestedSecurityToken>" + assertion + "</wst:RequestedSecurityToken>"
                + "<wst:Lifetime><wsu:Created>" + now + "</wsu:Created><wsu:Expires>" + expires
                + "</wsu:Expires></wst:Lifetime></wst:RequestSecurityTokenResponse>"
                + "</wst:RequestSecurityTokenResponseCollection>");
    }
}
