/*
 * Holds one shared Token created when the class loads.
 */
package com.teldelor.cheb.bilal;

final class TokenHolder {

    public final static Token token = new Token((byte) 0);
}
