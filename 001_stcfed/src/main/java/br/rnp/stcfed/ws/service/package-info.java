/**
 * Sets the service namespace as the default for this package's JAXB mappings.
 */
@XmlSchema(namespace = "http://service.ws.stcfed.rnp.br/")
package br.rnp.stcfed.ws.service;

import javax.xml.bind.annotation.XmlSchema;
