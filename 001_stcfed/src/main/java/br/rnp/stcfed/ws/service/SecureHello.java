/*
 * Carries the single name argument of the SecureHello operation, bound by JAXB directly through
 * the field because of FIELD access.
 */
package br.rnp.stcfed.ws.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecureHello", propOrder = {
    "name"
})
public class SecureHello {

    // Stays null when the request carries no name element.
    protected String name;

    public SecureHello() {
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
