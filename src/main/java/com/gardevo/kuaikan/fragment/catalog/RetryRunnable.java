/*
 * Deferred retry posted by BaseLoadingDialogFragment's error button; running it calls the owner's
 * reload.
 */
package com.gardevo.kuaikan.fragment.catalog;

final class RetryRunnable implements Runnable {

	final BaseLoadingDialogFragment owner;

	RetryRunnable(BaseLoadingDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.reload();
	}
}
