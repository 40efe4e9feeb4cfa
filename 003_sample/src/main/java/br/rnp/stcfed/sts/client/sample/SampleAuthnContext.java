package br.rnp.stcfed.sts.client.sample;

import br.rnp.stcfed.sts.client.STSClient;
import br.rnp.stcfed.sts.client.impl.DefaultSTSClient;
import br.rnp.stcfed.sts.tools.RNPClaims;

import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.Attribute;
import org.opensaml.saml1.core.AttributeStatement;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * Pequeno exemplo de como a autenticação pode ser feita utilizando o serviço STS_Fed.
 *
 */
public class SampleAuthnContext extends Observable {

    /**
     * URLs dos serviços STS dos Identity Providers
     */
    static final String[] IDP_URLS = {"https://idp-a.example/SecurityTokenService/STS",
        "https://idp-b.example/SecurityTokenService/STS"};
    /**
     * IDs dos Identity Providers
     */
    static final String[] IDP_IDS = {"ifsc", "uff"};
    /**
     * Assertion obtida na autenticação
     */
    Assertion assertion;
    /**
     * variável indicando erro na autenticação
     */
    boolean error;

    /**
     * Verifica se o usuário está autenticado
     * @return
     *  verdadeiro se estiver autenticado Falso em caso contrário
     */
    public boolean isAuthenticated() {
        // Being authenticated means holding an assertion, and logoff clears it.
        return assertion != null;
    }

    /**
     * Verifica se houve erro ao autenticar
     * @return verdadeiro se houve erro na autenticação
     */
    public boolean isError() {
        return error;
    }

    /**
     * Realiza a autenticação do usuário
     * @param idpIndex
     *      Índice do Identity Provider
     * @param username
     *      Nome do usuário
     * @param password
     *      Senha
     */
    public void authenticate(int idpIndex, String username, String password) {
        //define que não houve erro
        error = false;

        //
        // Parte de autenticação
        //

        // instanciação do STS client
        STSClient stsClient = new DefaultSTSClient();

        // define o tipo de credencial que será obtido.
        stsClient.getSTSConfig().setKeyType("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer");

        // carrega o endpoint do serviço STS em função do índice do
        // Identitidade Prover
        stsClient.setStsEndpoint(IDP_URLS[idpIndex]);

        // ID do serviço Web o qual terá acesso.
        stsClient.setServiceAppliesTo("sampleService");

        // Dados de autenticação do usuário que deseja acessar o serviço
        stsClient.setActAsIdpId(IDP_IDS[idpIndex]);
        stsClient.setActAsUsername(username);
        stsClient.setActAsPassword(password);

        // Define o tipo do token desejado (SAML 1.1)
        stsClient.setTokenType("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV1.1");

        //
        // Inclui no token os claims que deseja acessar
        // Aqui o nome e o sobrenome
        //

        RNPClaims claims = new RNPClaims();
        // These claim URIs are also the attribute names that getGivenName and getSurname look for,
        // so change them together.
        claims.addClaimType("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname");
        claims.addClaimType("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname");

        stsClient.setClaims(claims);

        //guarda e processa o token obtido
        try {
            //Obtem o elemento DOM representando o Token
            Element domToken = stsClient.getIssuedToken();

            //Mostra o token no console
            System.out.println(XMLHelper.prettyPrintXML(domToken));

            //
            // Desempacotamento do token
            //

            DefaultBootstrap.bootstrap();
            UnmarshallerFactory unmarshallerFactory = Configuration.getUnmarshallerFactory();
            Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(domToken);
            // The cast expects a SAML 1.1 assertion, which is the token type requested above. Any
            // other element raises ClassCastException, which the catch below turns into an error.
            assertion =
                    (Assertion) unmarshaller.unmarshall(domToken);
        } catch (Exception ex) {
            // Any failure in fetching or unmarshalling the token ends here. The error flag is set
            // before observers are notified, so they can read it.
            Logger.getLogger(SampleAuthnContext.class.getName()).log(Level.SEVERE, null, ex);
            assertion = null;
            error = true;
        }
        // notifyObservers sends nothing unless setChanged was called first. This runs after both
        // success and failure, so observers should check isError and isAuthenticated.
        setChanged();
        notifyObservers();
    }

    /**
     * Obtém o nome do usuário autenticado
     * @return o nome.
     */
    public String getGivenName() {
        // Only the first attribute statement is read. Call this only when isAuthenticated is true,
        // since a null assertion throws NullPointerException here.
        AttributeStatement statement = assertion.getAttributeStatements().get(0);
        List<Attribute> attributes = statement.getAttributes();
        for (Attribute attr : attributes) {
            if (attr.getAttributeName().equals("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname")) {
                // Only the first value of the matching attribute is returned.
                return attr.getAttributeValues().get(0).getDOM().getTextContent();
            }
        }
        // A claim the provider did not send yields an empty string, not null.
        return "";
    }

    /**
     * Obtém o sobrenome do usuário.
     * @return sobrenome.
     */
    public String getSurname() {
        AttributeStatement statement = assertion.getAttributeStatements().get(0);
        List<Attribute> attributes = statement.getAttributes();
        for (Attribute attr : attributes) {
            if (attr.getAttributeName().equals("http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname")) {
                return attr.getAttributeValues().get(0).getDOM().getTextContent();
            }
        }
        return "";
    }

    /**
     * Realiza o log off.
     */
    public void logoff() {
        assertion = null;
        error = false;
        // This uses the same notify sequence as authenticate, so observers see the logged-off
        // state.
        setChanged();
        notifyObservers();

    }
}
