package br.rnp.stcfed.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the servers the client talks to, on the JDK's HTTP server: the token service
 * (RNPSTS) and the secured Hello web service over HTTP, and the identity providers' STSs over
 * HTTPS. Not the real services: users come from users.txt, tokens are unsigned SAML 1.1
 * assertions.
 */
public class StandIns {

    public static final String STS_PATH = "/RNPSecurityTokenService/RNPSTS";
    public static final String IDP_STS_PATH = "/SecurityTokenService/STS";
    public static final String HELLO_PATH = "/RNPSTSEnabledWS1/SecuredHelloService";

    /** Starts the stand-ins on 8080 (HTTP) and 443 (HTTPS) and keeps them running until stopped. */
    public static void main(String[] args) throws Exception {
        http(8080);
        https(443, args.length > 0 ? args[0] : "stubs/keystore.p12");
        System.out.println("Stand-ins: http://localhost:8080" + STS_PATH + ", http://localhost:8080"
                + HELLO_PATH + ", https://idp-a.example" + IDP_STS_PATH + ", https://idp-b.example" + IDP_STS_PATH);
    }

    public static HttpServer http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(STS_PATH, new StsStandIn());
        server.createContext(HELLO_PATH, new HelloStandIn());
        server.start();
        return server;
    }

    /** HTTPS with the keystore in stubs/ (alias xws-security-server, password changeit). */
    public static HttpsServer https(int port, String keystorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keystore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(IDP_STS_PATH, new StsStandIn());
        server.start();
        return server;
    }

    /** The address the client used for this exchange, e.g. https://idp-a.example/SecurityTokenService/STS. */
    static String address(HttpExchange ex) {
        String scheme = ex.getHttpContext().getServer() instanceof HttpsServer ? "https" : "http";
        return scheme + "://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = StandIns.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Document parse(HttpExchange ex) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** First element of that local name, in any namespace, under scope; null when there is none. */
    static Element first(Element scope, String localName) {
        NodeList list = scope == null ? null : scope.getElementsByTagNameNS("*", localName);
        return list == null || list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends body inside a SOAP envelope of the given namespace (1.1 or 1.2). */
    static void soap(HttpExchange ex, int status, String soapNs, String body) throws IOException {
        String type = soapNs.endsWith("/2003/05/soap-envelope") ? "application/soap+xml" : "text/xml";
        send(ex, status, type, "<S:Envelope xmlns:S=\"" + soapNs + "\"><S:Body>" + body + "</S:Body></S:Envelope>");
    }

    static void fault(HttpExchange ex, String message) throws IOException {
        soap(ex, 500, "http://schemas.xmlsoap.org/soap/envelope/",
                "<S:Fault><faultcode>S:Client</faultcode><faultstring>" + esc(message) + "</faultstring></S:Fault>");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
