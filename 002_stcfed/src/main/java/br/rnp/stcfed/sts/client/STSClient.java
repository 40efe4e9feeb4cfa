/*
 * Contract for fetching an issued security token from an STS. Callers set the token type, ActAs
 * credentials, endpoint, applies-to value and claims, then call getIssuedToken to get the token as
 * a DOM element.
 */
package br.rnp.stcfed.sts.client;

import br.rnp.stcfed.sts.tools.RNPClaims;
import br.rnp.stcfed.sts.tools.RNPSTSIssuedTokenConfiguration;

import com.sun.xml.ws.api.security.trust.WSTrustException;

import org.w3c.dom.Element;

public interface STSClient {
	
	Element getIssuedToken() throws WSTrustException;

    void setTokenType(String tokenType);
    
    void setActAsUsername(String actAsUsername);
    
    void setActAsPassword(String actAsPassword);
    
    void setActAsIdpId(String actAsIdpId);
    
    void setStsEndpoint(String stsEndpoint);
    
    void setServiceAppliesTo(String serviceAppliesTo);
    
    void setClaims(RNPClaims claims);
    
    RNPSTSIssuedTokenConfiguration getSTSConfig();
	
}
