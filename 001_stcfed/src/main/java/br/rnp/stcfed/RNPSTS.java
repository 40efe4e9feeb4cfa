/*
 * A JAX-WS service client for the RNPSTS service. A static initializer parses the built-in WSDL
 * URL once. Constructors without a URL argument get it through __getWsdlLocation, which throws any
 * stored parse error. Constructors that take a URL pass it, with the caller's service name if
 * given, straight to Service.
 */
package br.rnp.stcfed;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RNPSTS", 
                  targetNamespace = "http://stcfed.rnp.br/", 
                  wsdlLocation = "http://localhost:8080/RNPSecurityTokenService/RNPSTS?wsdl")
public class RNPSTS extends Service {

    /**
     * After class initialization exactly one of these two is non-null: the parsed WSDL URL, or the
     * WebServiceException wrapping the MalformedURLException.
     */
    private static final URL RNPSTS_WSDL_LOCATION;
    private static final WebServiceException RNPSTS_EXCEPTION;
    private static final QName RNPSTS_QNAME = new QName("http://stcfed.rnp.br/", "RNPSTS");
    static {
        // A parse error is kept rather than thrown, so loading the class never fails on it.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:8080/RNPSecurityTokenService/RNPSTS?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        RNPSTS_WSDL_LOCATION = url;
        RNPSTS_EXCEPTION = e;
    }

    public RNPSTS() {
        super(__getWsdlLocation(), RNPSTS_QNAME);
    }
    
    public RNPSTS(WebServiceFeature ... features) {
        super(__getWsdlLocation(), RNPSTS_QNAME, features);
    }

    /**
     * URL-taking constructors ignore the stored location and exception, so they work even when the
     * built-in URL is unusable.
     */
    public RNPSTS(URL wsdlLocation) {
        super(wsdlLocation, RNPSTS_QNAME);
    }
    
    public RNPSTS(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, RNPSTS_QNAME, features);
    }

    public RNPSTS(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }
    
    public RNPSTS(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    

    private static URL __getWsdlLocation() {
        if (RNPSTS_EXCEPTION != null) {
            throw RNPSTS_EXCEPTION;
        }
        return RNPSTS_WSDL_LOCATION;
    }

}
