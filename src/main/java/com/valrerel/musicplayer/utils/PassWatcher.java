/*
 * Text watcher that trims the field's text on every edit and passes it to
 * DialogUtils.current.setPass, so that object must be set while typing is possible.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

public final class PassWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		DialogUtils.current.setPass(charSequence.toString().trim());
	}
	@Override
	public void afterTextChanged(Editable editable) {
	}
}
