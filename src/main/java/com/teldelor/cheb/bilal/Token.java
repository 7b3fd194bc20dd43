/*
 * Token type whose only usable constructor is package-private and takes an ignored byte.
 */
package com.teldelor.cheb.bilal;

public final class Token {

    private Token() { }

    Token(byte unused) {
        this();
    }
}
