/*
 * Checked exception thrown when STS client configuration fails, for example when the parser for an
 * ActAs element cannot be built.
 */
package br.rnp.stcfed.exceptions;

public class STSConfigurationException extends Exception {

    public STSConfigurationException(Throwable cause) {
        super(cause);
    }

    public STSConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public STSConfigurationException(String message) {
        super(message);
    }

    public STSConfigurationException() {
    }

}
