/*
 * Extends the WS-Trust issued-token configuration with ways to set the ActAs element of the
 * request. setShibToken puts the token string and the SAML version as attributes on a new
 * ShibToken element. setActAsElement wraps that element in a GenericToken and stores it under the
 * "ActAs" key of the other options.
 */
package br.rnp.stcfed.sts.tools;

import br.rnp.stcfed.exceptions.STSConfigurationException;

import com.sun.xml.ws.security.trust.GenericToken;
import com.sun.xml.ws.security.trust.impl.client.DefaultSTSIssuedTokenConfiguration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RNPSTSIssuedTokenConfiguration extends DefaultSTSIssuedTokenConfiguration {

    public static final String ACT_AS_SHIB_TOKEN = "ShibToken";
    public static final String ACT_AS_SHIB_TOKEN_ATTR = "tokenValue";
    public static final String ACT_AS_SHIB_TOKEN_VERSION = "samlVersion";

    public static enum SAMLVersion {

        SAML1, SAML2;
    }

    public void setActAsElement(Element actAsElement) {
        GenericToken token = new GenericToken(actAsElement);
        getOtherOptions().put("ActAs", token);
    }

    /**
     * The version is written as its enum name, so SAML2 gives samlVersion="SAML2". A null version
     * throws NullPointerException.
     */
    public void setShibToken(String shibToken, SAMLVersion version)
            throws STSConfigurationException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element shibTokenElement = doc.createElement(ACT_AS_SHIB_TOKEN);
            shibTokenElement.setAttribute(ACT_AS_SHIB_TOKEN_ATTR, shibToken);
            shibTokenElement.setAttribute(ACT_AS_SHIB_TOKEN_VERSION, version.toString());
            setActAsElement(shibTokenElement);
        } catch (ParserConfigurationException ex) {
            // A parser setup failure is wrapped as the checked STSConfigurationException, and
            // ActAs is left unset.
            throw new STSConfigurationException(ex);
        }
    }
}
