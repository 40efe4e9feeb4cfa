/*
 * JAXB binding, by field, of the SecureHelloResponse type, whose single child element return
 * carries the answer text of the secured Hello service.
 */
package br.rnp.stcfed.ws.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecureHelloResponse", propOrder = {
    "_return"
})
public class SecureHelloResponse {

    // Named _return because return is a Java keyword; the annotation restores the XML element
    // name.
    @XmlElement(name = "return")
    protected String _return;

    public SecureHelloResponse() {
    }

    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }

}
