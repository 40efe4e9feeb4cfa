/*
 * JAX-WS service endpoint interface for the SecureHello operation. A call to secureHello sends its
 * name string inside a SecureHello element and returns the string taken from a SecureHelloResponse
 * element. XmlSeeAlso pulls ObjectFactory into the JAXB context, so those wrapper elements can be
 * marshalled.
 */
package br.rnp.stcfed.ws.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "SecuredHello", targetNamespace = "http://service.ws.stcfed.rnp.br/")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface SecuredHello {

    // The Action values set the request and response action URIs, and the empty result and
    // parameter namespaces make those child elements unqualified.
    @WebMethod(operationName = "SecureHello")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "SecureHello", targetNamespace = "http://service.ws.stcfed.rnp.br/", className = "br.rnp.stcfed.ws.service.SecureHello")
    @ResponseWrapper(localName = "SecureHelloResponse", targetNamespace = "http://service.ws.stcfed.rnp.br/", className = "br.rnp.stcfed.ws.service.SecureHelloResponse")
    @Action(input = "http://service.ws.stcfed.rnp.br/SecuredHello/SecureHelloRequest", output = "http://service.ws.stcfed.rnp.br/SecuredHello/SecureHelloResponse")
    public String secureHello(
        @WebParam(name = "name", targetNamespace = "")
        String name);

}
