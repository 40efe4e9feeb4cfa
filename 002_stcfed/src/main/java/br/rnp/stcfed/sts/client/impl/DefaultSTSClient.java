/*
 * Fetches an issued token through the WS-Trust IssuedTokenManager. The setters only store values.
 * getIssuedToken copies the non-null ones into one lazily created configuration, fills in the STS
 * location and names, then asks the token manager for a token and returns its value as a DOM
 * element. The configuration is reused across calls, so values set on it earlier stay in place,
 * whether set directly through getSTSConfig or by a previous call.
 */
package br.rnp.stcfed.sts.client.impl;

import br.rnp.stcfed.sts.client.STSClient;
import br.rnp.stcfed.sts.tools.RNPClaims;
import br.rnp.stcfed.sts.tools.RNPSTSIssuedTokenConfiguration;

import com.sun.xml.ws.api.security.trust.WSTrustException;
import com.sun.xml.ws.api.security.trust.client.IssuedTokenManager;
import com.sun.xml.ws.security.IssuedTokenContext;
import com.sun.xml.ws.security.Token;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class DefaultSTSClient implements STSClient {
	
	private static Log log = LogFactory.getLog(DefaultSTSClient.class);
	
	private String tokenType;
	private String actAsUsername;
	private String actAsPassword;
	private String actAsIdpId;
	private String stsProtocol = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	private String stsEndpoint;
	private String stsServiceName = "RNPSTS";
	private String stsPortName = "IRNPSTS_Port";
	private String stsNamespace = "http://stcfed.rnp.br/";
	private String serviceAppliesTo;
	private RNPClaims claims;
	
	private RNPSTSIssuedTokenConfiguration config;
	
	public Element getIssuedToken() throws WSTrustException {
		// Ensures config exists before the setters on it below; the return value is not needed
		// because the field is assigned.
		getSTSConfig();
		
		if (tokenType != null) {
	    	log.info("Token type: " + tokenType);
	    	config.setTokenType(tokenType);
	    }
	    
		if (claims != null) {
	    	config.setClaims(claims);
		}
		
	    if (actAsUsername != null && actAsPassword != null) {
	    	// Without an IdP id the ActAs username is the bare username.
	    	// With one, "u" and "idp" give "u@idp".
	    	String actAsFullUsername = actAsUsername;
	    	if (actAsIdpId != null) {
	    		actAsFullUsername = actAsUsername + "@" + actAsIdpId;
	    	}
	    	
	    	log.info("Username: " + actAsFullUsername);
	    	config.setActAsToken(actAsFullUsername, actAsPassword);
	    }
	    
	    // The WSDL location is derived by appending "?wsdl" to the endpoint, so endpoint E gives
	    // E?wsdl.
	    config.setSTSInfo(stsProtocol, stsEndpoint, stsEndpoint + "?wsdl",
	    		stsServiceName, stsPortName, stsNamespace);
	    
	    log.info("STS Endpoint: " + config.getSTSEndpoint());
	    log.info("STS Namespace: " + config.getSTSNamespace());
	    
	    // obtain STS client
	    IssuedTokenManager manager = IssuedTokenManager.getInstance();
	    
	    // Builds the request context from the config and the applies-to value. getIssuedToken then
	    // runs the exchange with the STS and stores the result in that context, which is where the
	    // token is read from next.
	    IssuedTokenContext ctx = manager.createIssuedTokenContext(config, serviceAppliesTo);
	    manager.getIssuedToken(ctx);
	    
	    Token issuedToken = ctx.getSecurityToken();

	    log.info("------> Assertion gotten!");

	    // The token value is cast to Element, so a token held in any other form raises
	    // ClassCastException here.
	    return (Element) issuedToken.getTokenValue();
	}

	@Override
	public void setTokenType(String tokenType) {
	    this.tokenType = tokenType;
	}

	@Override
	public void setActAsUsername(String actAsUsername) {
	    this.actAsUsername = actAsUsername;
	}

	@Override
	public void setActAsPassword(String actAsPassword) {
	    this.actAsPassword = actAsPassword;
	}
	
	@Override
	public void setActAsIdpId(String actAsIdpId) {
		this.actAsIdpId = actAsIdpId;
	}
	
	@Override
	public void setStsEndpoint(String stsEndpoint) {
	    this.stsEndpoint = stsEndpoint;
	}

	@Override
	public void setServiceAppliesTo(String serviceAppliesTo) {
	    this.serviceAppliesTo = serviceAppliesTo;
	}
	
	@Override
	public void setClaims(RNPClaims claims) {
		this.claims = claims;
	}
	
	@Override
	public RNPSTSIssuedTokenConfiguration getSTSConfig() {
		if (config == null) {
			config = new RNPSTSIssuedTokenConfiguration();
		}
		
		return config;
	}

}
