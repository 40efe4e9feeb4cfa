/*
 * JAXB registry for the SecureHello operation's XML elements. Its no-argument methods build the
 * request and response wrapper objects. Its annotated methods wrap an existing object as a root
 * JAXBElement in the service namespace, so JAXB can marshal it on its own.
 */
package br.rnp.stcfed.ws.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Shared QName constants, so each wrapped element carries the same namespace and local name as
     * its XmlElementDecl.
     */
    private final static QName _SecureHelloResponse_QNAME = new QName("http://service.ws.stcfed.rnp.br/", "SecureHelloResponse");
    private final static QName _SecureHello_QNAME = new QName("http://service.ws.stcfed.rnp.br/", "SecureHello");

    public ObjectFactory() {
    }

    public SecureHello createSecureHello() {
        return new SecureHello();
    }

    public SecureHelloResponse createSecureHelloResponse() {
        return new SecureHelloResponse();
    }

    @XmlElementDecl(namespace = "http://service.ws.stcfed.rnp.br/", name = "SecureHelloResponse")
    public JAXBElement<SecureHelloResponse> createSecureHelloResponse(SecureHelloResponse value) {
        // A null scope marks this as a global element declaration rather than one local to an
        // enclosing class.
        return new JAXBElement<SecureHelloResponse>(_SecureHelloResponse_QNAME, SecureHelloResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://service.ws.stcfed.rnp.br/", name = "SecureHello")
    public JAXBElement<SecureHello> createSecureHello(SecureHello value) {
        return new JAXBElement<SecureHello>(_SecureHello_QNAME, SecureHello.class, null, value);
    }

}
