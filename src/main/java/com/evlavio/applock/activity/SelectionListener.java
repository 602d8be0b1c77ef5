/*
 * Callback for a chosen error count or a finished selection.
 */
package com.evlavio.applock.activity;

public interface SelectionListener {

	void onErrorCountSelected(int errorCount);

	void onSelectionDone();

}
