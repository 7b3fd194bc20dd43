package com.teldelor.cheb.bilal;

/** Options for showing a banner in a group; no network uses any. */
final class FallbackConfig {
}
