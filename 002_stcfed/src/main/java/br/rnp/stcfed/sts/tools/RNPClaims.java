/*
 * Builds WS-Trust Claims in the identity dialect; each call appends one namespaced ClaimType DOM
 * element to the any-list of ClaimsImpl.
 */
package br.rnp.stcfed.sts.tools;

import com.sun.xml.ws.security.trust.impl.wssx.elements.ClaimsImpl;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WS-Trust 1.3 Claims in the identity dialect: each claim travels in the token request as an
 * ic:ClaimType element whose Uri attribute names the claim.
 */
public class RNPClaims extends ClaimsImpl {

    public static final String IDENTITY_DIALECT = "http://schemas.xmlsoap.org/ws/2005/05/identity";

    private final Document doc;

    public RNPClaims() {
        super(IDENTITY_DIALECT);
        try {
            // The document is used only to create elements; none is inserted into it, so it needs
            // no root.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void addClaimType(String uri) {
        Element claimType = doc.createElementNS(IDENTITY_DIALECT, "ic:ClaimType");
        // Uri is set as an unqualified attribute, and repeated URIs are kept as separate elements.
        claimType.setAttribute("Uri", uri);
        getAny().add(claimType);
    }
}
