package com.teldelor.cheb.bilal;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the local service object. */
final class ServiceBinder extends Binder {
	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
