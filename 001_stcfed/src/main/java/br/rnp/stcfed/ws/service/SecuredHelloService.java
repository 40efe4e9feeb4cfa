/*
 * JAX-WS client entry point for the SecuredHello service. Built from a WSDL location and a service
 * QName, it hands out proxies for SecuredHelloPort that implement the SecuredHello interface. A
 * static initializer parses the built-in WSDL URL once. A parse failure is stored rather than
 * thrown, so class loading still succeeds, and the failure surfaces only when a constructor that
 * uses the built-in URL runs. Constructors given an explicit URL never touch the stored values.
 */
package br.rnp.stcfed.ws.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "SecuredHelloService", targetNamespace = "http://service.ws.stcfed.rnp.br/", wsdlLocation = "http://localhost:8080/RNPSTSEnabledWS1/SecuredHelloService?wsdl")
public class SecuredHelloService
    extends Service
{

    private final static URL SECUREDHELLOSERVICE_WSDL_LOCATION;
    private final static WebServiceException SECUREDHELLOSERVICE_EXCEPTION;
    private final static QName SECUREDHELLOSERVICE_QNAME = new QName("http://service.ws.stcfed.rnp.br/", "SecuredHelloService");

    static {
        // Locals let each final static field be assigned exactly once whether or not parsing
        // fails, so exactly one of the two fields ends up null.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/RNPSTSEnabledWS1/SecuredHelloService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        SECUREDHELLOSERVICE_WSDL_LOCATION = url;
        SECUREDHELLOSERVICE_EXCEPTION = e;
    }

    public SecuredHelloService() {
        super(__getWsdlLocation(), SECUREDHELLOSERVICE_QNAME);
    }

    public SecuredHelloService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SECUREDHELLOSERVICE_QNAME, features);
    }

    public SecuredHelloService(URL wsdlLocation) {
        super(wsdlLocation, SECUREDHELLOSERVICE_QNAME);
    }

    public SecuredHelloService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SECUREDHELLOSERVICE_QNAME, features);
    }

    public SecuredHelloService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SecuredHelloService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SecuredHello
     */
    @WebEndpoint(name = "SecuredHelloPort")
    public SecuredHello getSecuredHelloPort() {
        // The port QName must match a port declared in the WSDL, or getPort throws a
        // WebServiceException.
        return super.getPort(new QName("http://service.ws.stcfed.rnp.br/", "SecuredHelloPort"), SecuredHello.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SecuredHello
     */
    @WebEndpoint(name = "SecuredHelloPort")
    public SecuredHello getSecuredHelloPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://service.ws.stcfed.rnp.br/", "SecuredHelloPort"), SecuredHello.class, features);
    }

    /**
     * The no-URL constructors call this before super. A bad built-in URL therefore surfaces as a
     * WebServiceException at construction instead of an error at class load.
     */
    private static URL __getWsdlLocation() {
        if (SECUREDHELLOSERVICE_EXCEPTION!= null) {
            throw SECUREDHELLOSERVICE_EXCEPTION;
        }
        return SECUREDHELLOSERVICE_WSDL_LOCATION;
    }

}
