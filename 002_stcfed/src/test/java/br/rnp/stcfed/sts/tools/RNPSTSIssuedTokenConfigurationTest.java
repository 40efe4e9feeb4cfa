/*
 * Checks that setShibToken stores an ActAs GenericToken whose value is a ShibToken element
 * carrying the token string and the SAML version name.
 */
package br.rnp.stcfed.sts.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import br.rnp.stcfed.sts.tools.RNPSTSIssuedTokenConfiguration.SAMLVersion;

import com.sun.xml.ws.security.trust.GenericToken;

import org.junit.Test;
import org.w3c.dom.Element;

public class RNPSTSIssuedTokenConfigurationTest {

    @Test
    public void shibTokenBecomesTheActAsToken() throws Exception {
        RNPSTSIssuedTokenConfiguration config = new RNPSTSIssuedTokenConfiguration();
        // A null version throws before anything is stored, so no ActAs option is left behind.
        assertThrows(NullPointerException.class, () -> config.setShibToken("abc", null));
        assertFalse(config.getOtherOptions().containsKey("ActAs"));

        config.setShibToken("abc", SAMLVersion.SAML2);
        Element element = (Element) ((GenericToken) config.getOtherOptions().get("ActAs")).getTokenValue();
        assertEquals("ShibToken", element.getTagName());
        assertEquals("abc", element.getAttribute("tokenValue"));
        // samlVersion holds the name of the enum constant.
        assertEquals("SAML2", element.getAttribute("samlVersion"));
    }
}
