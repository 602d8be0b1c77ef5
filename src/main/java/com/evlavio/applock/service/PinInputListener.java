/*
 * Callback through which the keypad reports each pressed key's index.
 */
package com.evlavio.applock.service;

public interface PinInputListener {

    void onDigitInput(int digit);
}
