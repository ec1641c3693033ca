/*
 * TextWatcher that copies each edit of one dialog field into the shared DialogUtils.editingSong.
 * The edit is trimmed, and the field index given at construction picks which Song property
 * receives it. Only onTextChanged acts, so editingSong must already be set before the user types.
 */
package com.valrerel.musicplayer.utils;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
    public final int fieldIndex;

    public FieldTextWatcher(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Indexes 0 to 4 set path, title, artist, album and lyric path in that order; an input of
        // "  Song  " is stored as "Song".
        switch (fieldIndex) {
            case 0:
                DialogUtils.editingSong.setPath(s.toString().trim());
                break;
            case 1:
                DialogUtils.editingSong.setmTitle(s.toString().trim());
                break;
            case 2:
                DialogUtils.editingSong.setmArtist(s.toString().trim());
                break;
            case 3:
                DialogUtils.editingSong.setmAlbum(s.toString().trim());
                break;
            case 4:
                DialogUtils.editingSong.setLyricPath(s.toString().trim());
                break;
            // Any other index, such as 5 or a negative one, sets the cover.
            default:
                DialogUtils.editingSong.setCover(s.toString().trim());
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
