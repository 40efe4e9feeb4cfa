/**
 * Binds this package's JAXB classes to the Message schema namespace.
 */
@XmlSchema(namespace = "http://schemas.message.com/Message")
package br.rnp.stcfed.sts.client;

import javax.xml.bind.annotation.XmlSchema;
