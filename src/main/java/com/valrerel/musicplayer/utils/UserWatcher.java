/*
 * Text watcher that trims the field's text on every edit and passes it to
 * DialogUtils.current.setUser, so that object must be set while the field is editable.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

public final class UserWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		DialogUtils.current.setUser(charSequence.toString().trim());
	}
	@Override
	public void afterTextChanged(Editable editable) {
	}
}
