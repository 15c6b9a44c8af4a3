/*
 * Inflates the balance-code layout, recording 5 in the static Apputils.pagepos each time the view
 * is created.
 */
package com.ralvonix.communication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentBalancecode extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Apputils.pagepos = 5;
		// Not attached here; the fragment manager adds the returned view to container.
		return inflater.inflate(R.layout.fragmentbalancecode, container, false);
	}
}
