package com.nortario.apps.mm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import com.veldatia.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.entertainment.nortario.apps.mm.R;

/**
 * Runnable that swaps fragments with a transition, falling back to a plain
 * commit that allows state loss if the transition fails.
 * 
 * 
 */
final class FragmentSwapRunnable implements Runnable {

	FragmentSwapRunnable(
			FragmentManager fragmentManager, Activity activity,
			Fragment mainActivity, Fragment to, int frameLayout) {
		this.manager = fragmentManager;
		this.activity = activity;
		this.from = mainActivity;
		this.to = to;
		this.containerId = frameLayout;
	}

	final FragmentManager manager;
	final Activity activity;
	final Fragment from;
	final Fragment to;
	final int containerId;

	@Override
	public void run() {

		// Put on the back stack, so back returns to the previous fragment.
		FragmentTransaction transaction = manager.beginTransaction()
				.addToBackStack("tag");

		FragmentTransactionExtended fragTrans = new FragmentTransactionExtended(
				activity, transaction, from,
				to, R.id.container);
		fragTrans.a(containerId);
		// If the animated commit throws, the transaction is committed with
		// commitAllowingStateLoss, which does not throw when state is already saved.
		try {
			fragTrans.b();
		} catch (Exception e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException alreadyCommitted) {
				// The animated commit had already committed this transaction.
				Log.e("Monkey", "MTr", alreadyCommitted);
			}
			Log.e("Monkey", "MTr");
		}
	}
}
