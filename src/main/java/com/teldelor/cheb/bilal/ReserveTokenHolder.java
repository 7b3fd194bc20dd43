/*
 * Holds one shared ReserveToken created when the class loads.
 */
package com.teldelor.cheb.bilal;

final class ReserveTokenHolder {

    public final static ReserveToken token = new ReserveToken((byte) 0);
}
