/*
 * Text watcher that copies the trimmed text of a field into the url of the ServerSettings object
 * it was built with, on every change.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.valrerel.musicplayer.models.Data;

public final class ServerUrlWatcher implements TextWatcher {
    public final Data.ServerSettings settings;
    public ServerUrlWatcher(Data.ServerSettings settings) {
        this.settings = settings;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Surrounding spaces are dropped, so " host/x " is stored as "host/x".
        String url = charSequence.toString().trim();
        settings.url = url;
    }
    @Override
    public void afterTextChanged(Editable editable) {
    }
}
