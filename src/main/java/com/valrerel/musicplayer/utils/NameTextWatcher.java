/*
 * Keeps the name of DialogUtils.current in step with an edit field as the user types.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

public final class NameTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 文本变化前调用
    }

    /**
     * Trimming happens before ◎ is stripped, so "  Rock◎ " becomes "Rock" but "◎ Rock" keeps a
     * leading space.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 文本变化时调用
        DialogUtils.current.setName(s.toString().trim().replace("◎", ""));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 文本变化后调用
    }
}
