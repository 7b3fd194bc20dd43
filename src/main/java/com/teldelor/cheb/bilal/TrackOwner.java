/*
 * Declares an empty final class that has no fields or methods.
 */
package com.teldelor.cheb.bilal;

final class TrackOwner {}
