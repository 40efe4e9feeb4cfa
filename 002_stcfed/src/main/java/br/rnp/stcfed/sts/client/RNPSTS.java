/*
 * JAX-WS service client for the RNPSTS service in the stcfed namespace. The static block builds
 * the default WSDL URL once, when the class loads. A malformed URL is stored rather than thrown
 * there, so the class still loads. Only the constructors without a URL argument later fail with
 * it, through __getWsdlLocation. Constructors that take a URL never use the default, and those
 * without a QName use RNPSTS_QNAME.
 */
package br.rnp.stcfed.sts.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RNPSTS", 
                  wsdlLocation = "http://localhost:8080/RNPSecurityTokenService/RNPSTS?wsdl",
                  targetNamespace = "http://stcfed.rnp.br/") 
public class RNPSTS extends Service {

    private final static URL RNPSTS_WSDL_LOCATION;
    /**
     * Holds the wrapped MalformedURLException, or null when the default URL parsed. Exactly one of
     * this field and the URL field is non-null.
     */
    private final static WebServiceException RNPSTS_EXCEPTION;
    private final static QName RNPSTS_QNAME = new QName("http://stcfed.rnp.br/", "RNPSTS");

    static {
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

    public RNPSTS(WebServiceFeature... features) {
        super(__getWsdlLocation(), RNPSTS_QNAME, features);
    }

    public RNPSTS(URL wsdlLocation) {
        super(wsdlLocation, RNPSTS_QNAME);
    }

    public RNPSTS(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, RNPSTS_QNAME, features);
    }

    public RNPSTS(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public RNPSTS(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    // Rethrows the failure from building the default WSDL URL, if any
    private static URL __getWsdlLocation() {
        if (RNPSTS_EXCEPTION != null) {
            throw RNPSTS_EXCEPTION;
        }
        return RNPSTS_WSDL_LOCATION;
    }

}
