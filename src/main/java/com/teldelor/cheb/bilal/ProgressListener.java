package com.teldelor.cheb.bilal;

import android.view.View;

final class ProgressListener implements Runnable {

	ProgressListener(final Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.timeCurrent != null) {
			if (owner.pendingRestart) {
				owner.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				owner.timeCurrent.setVisibility(View.INVISIBLE);
			}
            owner.pendingRestart = !owner.pendingRestart;
		}
	}

	final Audio77664 owner;
}
