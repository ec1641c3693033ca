/*
 * Text watcher that trims the field's text on every edit and passes it to
 * DialogUtils.current.setUrl, so that object must be set while typing is possible.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

public final class UrlWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		DialogUtils.current.setUrl(charSequence.toString().trim());
	}
	@Override
	public void afterTextChanged(Editable editable) {
	}
}
