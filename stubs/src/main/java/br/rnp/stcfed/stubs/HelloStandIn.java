/*
 * GET returns the WSDL naming STS on this host; POST accepts any Assertion under Security,
 * checking no signature, issuer or validity time, and echoes name and subject.
 */
package br.rnp.stcfed.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the secured Hello web service (SecuredHelloService): its WSDL asks for a token
 * issued by the STS stand-in; a call answers "Hello name (subject of the assertion)".
 */
public class HelloStandIn implements HttpHandler {

    private final String wsdlTemplate;

    public HelloStandIn() throws IOException {
        wsdlTemplate = StandIns.resource("hello.wsdl");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String address = StandIns.address(ex);
        if ("GET".equals(ex.getRequestMethod())) {
            String sts = address.substring(0, address.indexOf(StandIns.HELLO_PATH)) + StandIns.STS_PATH;
            StandIns.send(ex, 200, "text/xml", String.format(wsdlTemplate, address, sts));
            return;
        }
        Document request = StandIns.parse(ex);
        Element assertion = StandIns.first(StandIns.first(request.getDocumentElement(), "Security"), "Assertion");
        if (assertion == null) {
            StandIns.fault(ex, "A chamada não traz um SAML Assertion no cabeçalho wsse:Security");
            return;
        }
        String name = StandIns.text(StandIns.first(request.getDocumentElement(), "name"));
        String subject = StandIns.text(StandIns.first(assertion, "NameIdentifier"));
        StandIns.soap(ex, 200, request.getDocumentElement().getNamespaceURI(),
                "<ns2:SecureHelloResponse xmlns:ns2=\"http://service.ws.stcfed.rnp.br/\"><return>"
                + StandIns.esc("Hello " + name + " (" + subject + ")") + "</return></ns2:SecureHelloResponse>");
    }
}
