package com.melnovio.clean.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A support Fragment whose context is its host, set when it is attached (before onCreateView).
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
}
