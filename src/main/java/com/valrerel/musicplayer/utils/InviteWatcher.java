/*
 * Text watcher that copies the trimmed text of a field into the invite of the ServerSettings
 * object it was built with, on every change.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.valrerel.musicplayer.models.Data;

public final class InviteWatcher implements TextWatcher {
    public final Data.ServerSettings settings;
    public InviteWatcher(Data.ServerSettings settings) {
        this.settings = settings;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Surrounding spaces are dropped, so "  ab12 " is stored as "ab12".
        String invite = charSequence.toString().trim();
        settings.invite = invite;
    }
    @Override
    public void afterTextChanged(Editable editable) {
    }
}
