/*
 * Obtains a token from a security token service and wraps it in a SAML 1 assertion signed with a
 * key from a local keystore. getTokenFromSts configures a fresh DefaultSTSClient from the instance
 * fields and returns the issued token element. getAssertionAsSecurityToken nests that element as
 * subject confirmation data in a new assertion, signs it with the credential from getClientTLSCred
 * and returns the marshalled element, and getAssertionAsSecurityTokenFromSts chains these two
 * steps. getSaml1Assertion turns an element back into an Assertion object, and callService calls a
 * secured hello service directly through an issued-token feature. All settings are mutable fields
 * read at call time.
 */
package br.rnp.stcfed.sts.client.impl;

import br.rnp.stcfed.exceptions.STSConfigurationException;
import br.rnp.stcfed.sts.client.STSClient;
import br.rnp.stcfed.sts.tools.RNPClaims;
import br.rnp.stcfed.sts.tools.RNPSTSIssuedTokenConfiguration;
import br.rnp.stcfed.ws.service.SecuredHello;
import br.rnp.stcfed.ws.service.SecuredHelloService;

import com.sun.xml.ws.api.security.trust.WSTrustException;
import com.sun.xml.ws.security.trust.STSIssuedTokenFeature;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.Audience;
import org.opensaml.saml1.core.AudienceRestrictionCondition;
import org.opensaml.saml1.core.AuthenticationStatement;
import org.opensaml.saml1.core.Conditions;
import org.opensaml.saml1.core.ConfirmationMethod;
import org.opensaml.saml1.core.NameIdentifier;
import org.opensaml.saml1.core.Subject;
import org.opensaml.saml1.core.SubjectConfirmation;
import org.opensaml.saml1.core.impl.AssertionMarshaller;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.impl.KeyInfoBuilder;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Responsável por converter o Element Assertion retornado pela resposta do STS para o formato SAML1
 * e assinar esse novo Assertion com uma assinatura do cliente
 */
public class RNPSTSClient {

    /**
     * Written as the AuthenticationMethod of the assertion's single authentication statement.
     */
    private String authenticationMethod = "urn:oasis:names:tc:SAML:1.0:am:unspecified";
    /**
     * The only ConfirmationMethod added to the subject confirmation.
     */
    private String confirmationMethodString = "relayed-trust";
    /**
     * Opens the keystore and also recovers the private key under signerCertificateAlias, so the
     * store and the key must share this password.
     */
    private String signerKeystorePassword = "changeit";
    private String signerKeystorePath = "/Applications/NetBeans/sges-v3/glassfish/domains/domain1/config/keystore.jks";
    /**
     * Alias whose X.509 certificate and private key sign the assertion; the certificate is also
     * copied into the KeyInfo.
     */
    private String signerCertificateAlias = "xws-security-server";
    /**
     * Used as the STS address, and getAssertionAsSecurityTokenFromSts also passes it as the issuer
     * of the built assertion.
     */
    private String stsEndpoint = "http://localhost:8080/RNPSecurityTokenService/RNPSTS";
    /**
     * Sent to the STS as the applies-to target and reused by getAssertionAsSecurityTokenFromSts as
     * the assertion's audience.
     */
    private String serviceAppliesTo = "http://localhost:8080/RNPSTSEnabledWS1/SecuredHelloService";
    /**
     * username, password and idpId form the act-as identity sent to the STS; username also becomes
     * the subject's name identifier.
     */
    private String username = "usuario.exemplo";
    private String password = "PASSWORD_PLACEHOLDER";
    private String idpId = "ifsc";
    /**
     * Name qualifier placed on the subject's NameIdentifier.
     */
    private String nameQualifier = "urn:geant:edugain:component:be:rediris:rediris.es";
    private String issuer = "urn:geant:edugain:component:ee:rediris:3def0388-4f17-11dc-8314-0800200c9a66";

    /**
     * Only fetches the STS token and prints it as indented XML; no SAML 1 assertion is built or
     * signed here.
     */
    public static void main(String[] args) throws Exception {

        RNPSTSClient rnpStsClient = new RNPSTSClient();
        Element securityTokenFromSts = rnpStsClient.getTokenFromSts();
        System.out.println(XMLHelper.prettyPrintXML(securityTokenFromSts));
    }

    /**
     * Prints a timestamp with millisecond resolution before each stage: building the service from
     * its WSDL, configuring the token, creating the port and invoking it.
     */
    public void callService() throws MalformedURLException, ParserConfigurationException, STSConfigurationException{
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss,SSS");
        System.out.println("Início: " + sdf.format(new Date()));
        URL wsdl = new URL(
                "http://localhost:8080/RNPSTSEnabledWS1/SecuredHelloService?wsdl");
        
        SecuredHelloService service =
        new SecuredHelloService(wsdl);
        String name = "STSClient";
        System.out.println(sdf.format(new Date()));

        RNPSTSIssuedTokenConfiguration config = new
        RNPSTSIssuedTokenConfiguration();
        // The act-as user joins username and idpId with an at sign, so usuario.exemplo and ifsc
        // give usuario.exemplo@ifsc.
        config.setActAsToken(username+"@"+ idpId,
        password);
        System.out.println("Criando o serviço: " + sdf.format(new Date()));
        STSIssuedTokenFeature feature = new STSIssuedTokenFeature(config);
        // The feature is attached to the port, so the secureHello call below runs with the
        // issued-token configuration built above.
        SecuredHello port = service.getSecuredHelloPort(feature);
        System.out.println("Invocando o serviço: " + sdf.format(new Date()));
        String result = port.secureHello(name);
        System.out.println("Resultado: " + sdf.format(new Date()));
        System.out.println("Resposta: " + result);
        
        System.out.println("callService() finalizado");
        System.out.println(sdf.format(new Date()));
    }

    /**
     * Any failure from fetching, building, signing or marshalling is wrapped in one
     * RNPSecurityTokenException. stsEndpoint is passed as the assertion issuer, serviceAppliesTo
     * as the audience and the username field as the name identifier.
     */
    public Element getAssertionAsSecurityTokenFromSts() throws
    RNPSecurityTokenException {
        try {
            Element tokenFromSts = getTokenFromSts();
            Element securityToken = getAssertionAsSecurityToken(tokenFromSts,
                    serviceAppliesTo, stsEndpoint, username);
            return securityToken;
        } catch (Exception ex) {
            throw new RNPSecurityTokenException(ex);
        }
    }

    public Element getTokenFromSts() throws
    WSTrustException {
        // A new client is created on each call, so field changes made through the setters apply to
        // the next request.
        STSClient stsClient = new DefaultSTSClient();

        //setando endpoint do STS
        stsClient.setStsEndpoint(stsEndpoint);

        //setando campos necessários para "on behalf of"
        stsClient.setActAsIdpId(idpId);
        stsClient.setActAsUsername(username);
        stsClient.setActAsPassword(password);

        //setando o url do serviço destino
        stsClient.setServiceAppliesTo(serviceAppliesTo);

        //setando o formato do token
        stsClient.setTokenType("X509v3_WITH_KEY");

        //setando o subject confirmation
        stsClient.getSTSConfig().setKeyType("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer");

        // Requests given-name and surname claims in addition to the token itself.
        RNPClaims claims = new RNPClaims();        
        claims.addClaimType("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname");
        claims.addClaimType("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname");
        stsClient.setClaims(claims);

        // Printed before the request is sent, because the token is fetched by the return statement
        // below.
        System.out.println("getTokenFromSts finalizado");

        //retorna o token
        return stsClient.getIssuedToken();
    }

    /**
     * stsAssertion becomes the subject confirmation data, cidPerfsonarResource the audience,
     * cidPerfsonarClient the issuer and username the name identifier; this username parameter
     * shadows the field of the same name.
     */
    public Element getAssertionAsSecurityToken(Element stsAssertion,
            String cidPerfsonarResource,
            String cidPerfsonarClient,
            String username) throws
            ConfigurationException,
            MarshallingException,
            UnmarshallingException,
            org.opensaml.xml.security.SecurityException,
            CertificateEncodingException,
            SignatureException {

        // Runs on every call and sets up the OpenSAML builder, marshaller and unmarshaller
        // registries that the rest of this method and getSaml1Assertion rely on.
        DefaultBootstrap.bootstrap();

        XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
        // construção do corpo do assertion

        SAMLObjectBuilder assertionBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
        Assertion assertion = (Assertion) assertionBuilder.buildObject();
        assertion.setIssuer(cidPerfsonarClient);
        // Issue instant is the current time; the authentication instant below takes a separate
        // reading, so the two can differ by a few milliseconds.
        assertion.setIssueInstant(new DateTime());


        SAMLObjectBuilder audienceBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(Audience.DEFAULT_ELEMENT_NAME);
        Audience audience = (Audience) audienceBuilder.buildObject();
        audience.setUri(cidPerfsonarResource);

        SAMLObjectBuilder conditionBuilder =
                (SAMLObjectBuilder) builderFactory.getBuilder(AudienceRestrictionCondition.DEFAULT_ELEMENT_NAME);
        AudienceRestrictionCondition audienceCond = (AudienceRestrictionCondition) conditionBuilder.buildObject();
        // Conditions contain an AudienceRestrictionCondition, which contains the single Audience,
        // so the assertion is restricted to the one resource passed in.
        audienceCond.getAudiences().add(audience);

        SAMLObjectBuilder conditionsBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);
        Conditions conditions = (Conditions) conditionsBuilder.buildObject();
        conditions.getConditions().add(audienceCond);

        assertion.setConditions(conditions);

        SAMLObjectBuilder subjectBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
        Subject subject = (Subject) subjectBuilder.buildObject();

        SAMLObjectBuilder nameIdBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(NameIdentifier.DEFAULT_ELEMENT_NAME);
        NameIdentifier nameId = (NameIdentifier) nameIdBuilder.buildObject();
        nameId.setNameIdentifier(username);
        nameId.setNameQualifier(nameQualifier);
        nameId.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
        subject.setNameIdentifier(nameId);

        SAMLObjectBuilder confirmationMethodBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(ConfirmationMethod.DEFAULT_ELEMENT_NAME);
        ConfirmationMethod confirmationMethod = (ConfirmationMethod) confirmationMethodBuilder.buildObject();
        confirmationMethod.setConfirmationMethod(confirmationMethodString);

        SAMLObjectBuilder subjectConfirmationBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        SubjectConfirmation subjectConfirmation = (SubjectConfirmation) subjectConfirmationBuilder.buildObject();
        subjectConfirmation.getConfirmationMethods().add(confirmationMethod);

        // The wrapper is created in the STS token's own document, so stsAssertion can be appended
        // without importing it; appendChild moves the element out of its former position in that
        // document.
        Document request = stsAssertion.getOwnerDocument();
        // Encapsulate the signed element in a SubjectConfirmationData element.
        Element subjectConfirmationData = request.createElementNS(SAMLConstants.SAML1_NS,
                SAMLConstants.SAML1_PREFIX + ":SubjectConfirmationData");
        // The wrapper is created with a prefixed name outside the OpenSAML marshaller, so the
        // prefix is declared on it explicitly.
        XMLHelper.appendNamespaceDeclaration(subjectConfirmationData, SAMLConstants.SAML1_NS, SAMLConstants.SAML1_PREFIX);
        subjectConfirmationData.appendChild(stsAssertion);

        XMLObjectBuilder<XSAny> xsAnyBuilder = builderFactory.getBuilder(XSAny.TYPE_NAME);
        // An XSAny holding the prepared DOM lets the marshaller write the wrapper and the STS
        // token as they are instead of rebuilding them from objects.
        XSAny subjectConfirmationXmlObject = xsAnyBuilder.buildObject(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        subjectConfirmationXmlObject.setDOM(subjectConfirmationData);

        subjectConfirmation.setSubjectConfirmationData(subjectConfirmationXmlObject);
        subject.setSubjectConfirmation(subjectConfirmation);

        SAMLObjectBuilder authStatementBuilder = (SAMLObjectBuilder) builderFactory.getBuilder(AuthenticationStatement.DEFAULT_ELEMENT_NAME);
        AuthenticationStatement authnStatement = (AuthenticationStatement) authStatementBuilder.buildObject();
        authnStatement.setSubject(subject);
        authnStatement.setAuthenticationMethod(authenticationMethod);
        authnStatement.setAuthenticationInstant(new DateTime());

        assertion.getAuthenticationStatements().add(authnStatement);

        // Any keystore problem is thrown here as a SecurityException holding its cause.
        Credential signingCredential = getClientTLSCred();
        // Must be an X509Credential, as getClientTLSCred returns, because its certificate is read
        // below through a cast.
        Signature signature = (Signature) Configuration.getBuilderFactory()
                .getBuilder(Signature.DEFAULT_ELEMENT_NAME)
                .buildObject(Signature.DEFAULT_ELEMENT_NAME);

        signature.setSigningCredential(signingCredential);

        // The RSA-SHA1 algorithm requires the alias to hold an RSA private key; exclusive
        // canonicalization is chosen explicitly here.
        signature.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        signature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");

        KeyInfoBuilder keyInfoBuilder = (KeyInfoBuilder) builderFactory.getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);
        KeyInfo keyinfo = keyInfoBuilder.buildObject();
        X509Certificate certificate = ((X509Credential) signingCredential).getEntityCertificate();
        // KeyInfo carries the signer's certificate, so a verifier can take the public key from the
        // signature itself.
        KeyInfoHelper.addCertificate(keyinfo, certificate);
        signature.setKeyInfo(keyinfo);

        // Lets OpenSAML complete the signature parameters from the credential and its default
        // security configuration; the two nulls mean no explicit configuration and no named
        // key-info generator.
        SecurityHelper.prepareSignatureParams(signature, signingCredential, null, null);
        // Attaching the signature before marshalling places its element inside the assertion DOM,
        // which signObject then signs.
        assertion.setSignature(signature);

        try {
            // Signing works on the DOM, so the assertion must be marshalled before signObject. A
            // failure in either step is printed and thrown, so no unsigned assertion is returned.
            Configuration.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
        } catch (MarshallingException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            Signer.signObject(signature);
        } catch (SignatureException e) {
            e.printStackTrace();
            throw e;
        }
        // After signing, marshalling again yields the assertion's DOM, which now includes the
        // computed signature value.
        AssertionMarshaller marshaller = new AssertionMarshaller();
        Element assertionElement = marshaller.marshall(assertion);

        return assertionElement;
    }

    /**
     * Loads the keystore at signerKeystorePath, using signerKeystorePassword for both the store
     * and the key. Throws SecurityException if the alias is absent or its certificate is not X.509,
     * and also when loading fails.
     */
    private X509Credential getClientTLSCred() throws org.opensaml.xml.security.SecurityException {
        FileInputStream keystoreStream = null;
        try {
            keystoreStream = new FileInputStream(this.signerKeystorePath);
            // Uses the JVM default keystore type, so the file must be in that format for load to
            // succeed.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(keystoreStream, signerKeystorePassword.toCharArray());

            BasicX509Credential simpleCredential;

            Certificate cert = keystore.getCertificate(this.signerCertificateAlias);
            if (cert instanceof X509Certificate){
                X509Certificate xCert = (X509Certificate) cert;
                PrivateKey privateKey = (PrivateKey) keystore.getKey(this.signerCertificateAlias, signerKeystorePassword.toCharArray());
                simpleCredential = SecurityHelper.getSimpleCredential(xCert, privateKey);
            } else {
                throw new org.opensaml.xml.security.SecurityException("Certificado X.509 não encontrado: " + this.signerCertificateAlias);
            }
            
            return simpleCredential;
        } catch (UnrecoverableKeyException ex) {
            throw new org.opensaml.xml.security.SecurityException(ex);
        } catch (IOException ex) {
            throw new org.opensaml.xml.security.SecurityException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new org.opensaml.xml.security.SecurityException(ex);
        } catch (CertificateException ex) {
            throw new org.opensaml.xml.security.SecurityException(ex);
        } catch (KeyStoreException ex) {
            throw new org.opensaml.xml.security.SecurityException(ex);
        } finally {
            // the stream is null when the keystore file could not be opened
            if (keystoreStream != null) {
                try {
                    keystoreStream.close();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * Relies on OpenSAML being bootstrapped, which getAssertionAsSecurityToken does; the
     * unmarshaller is chosen by the element's name, and the cast throws ClassCastException if the
     * result is not a SAML 1 Assertion.
     */
    public Assertion getSaml1Assertion(Element assertionElement) throws UnmarshallingException {
        // Get apropriate unmarshaller
        UnmarshallerFactory unmarshallerFactory = Configuration.getUnmarshallerFactory();
        Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(assertionElement);

        // Unmarshall using the document root element, an Assertion in this case
        Assertion saml1Assertion = (Assertion) unmarshaller.unmarshall(assertionElement);

        return saml1Assertion;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    /**
     * Takes effect on the next getAssertionAsSecurityToken call.
     */
    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getConfirmationMethodString() {
        return confirmationMethodString;
    }

    public void setConfirmationMethodString(String confirmationMethodString) {
        this.confirmationMethodString = confirmationMethodString;
    }

    public String getIdpId() {
        return idpId;
    }

    public void setIdpId(String idpId) {
        this.idpId = idpId;
    }

    public String getSignerKeystorePassword() {
        return signerKeystorePassword;
    }

    /**
     * Also changes the password used to recover the private key, not just to open the keystore.
     */
    public void setSignerKeystorePassword(String signerKeystorePassword) {
        this.signerKeystorePassword = signerKeystorePassword;
    }

    public String getSignerKeystorePath() {
        return signerKeystorePath;
    }

    /**
     * Read on every getClientTLSCred call, so a new path applies to the next signing.
     */
    public void setSignerKeystorePath(String signerKeystorePath) {
        this.signerKeystorePath = signerKeystorePath;
    }

    public String getNameQualifier() {
        return nameQualifier;
    }

    public void setNameQualifier(String nameQualifier) {
        this.nameQualifier = nameQualifier;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignerCertificateAlias() {
        return signerCertificateAlias;
    }

    /**
     * The new alias must name an X.509 certificate entry that has a private key under the same
     * password.
     */
    public void setSignerCertificateAlias(String signerCertificateAlias) {
        this.signerCertificateAlias = signerCertificateAlias;
    }

    public String getStsEndpoint() {
        return stsEndpoint;
    }

    /**
     * Changes both the STS address and the issuer used by getAssertionAsSecurityTokenFromSts.
     */
    public void setStsEndpoint(String stsEndpoint) {
        this.stsEndpoint = stsEndpoint;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Changes both the act-as user sent to the STS and the name identifier used by
     * getAssertionAsSecurityTokenFromSts.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getServiceAppliesTo() {
        return serviceAppliesTo;
    }

    /**
     * Changes both the STS applies-to target and the audience of the built assertion.
     */
    public void setServiceAppliesTo(String serviceAppliesTo) {
        this.serviceAppliesTo = serviceAppliesTo;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
