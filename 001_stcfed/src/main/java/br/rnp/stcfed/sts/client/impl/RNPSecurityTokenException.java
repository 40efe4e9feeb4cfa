/*
 * Wraps the underlying failure as its cause; the tests expect a SecurityException for an
 * unreadable keystore and a SignatureException for a key that cannot sign.
 */
package br.rnp.stcfed.sts.client.impl;

/**
 * Checked exception raised when the signed security token cannot be obtained from the STS.
 */
public class RNPSecurityTokenException extends Exception {

    public RNPSecurityTokenException(Throwable cause) {
        super(cause);
    }

}
