package com.teldelor.cheb.bilal;

/** A running track info or stream statistics task, as the screens hold it: they only cancel it. */
interface ItemLoadTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
