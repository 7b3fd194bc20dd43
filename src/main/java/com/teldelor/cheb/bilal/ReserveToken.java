/*
 * Token type whose only usable constructor is package-private and takes an ignored byte.
 */
package com.teldelor.cheb.bilal;

public final class ReserveToken {

	private ReserveToken() { }

	ReserveToken(byte unused) {
		this();
	}
}
