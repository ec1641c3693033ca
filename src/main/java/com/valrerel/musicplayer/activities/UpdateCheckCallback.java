package com.valrerel.musicplayer.activities;

import com.valrerel.musicplayer.utils.ConfigCallback;

import loading.LoadingDialog;

/**
 * The app's config callbacks, one kind each.
 * 17: the forced update started from the splash (second = its loading dialog).
 */
public final class UpdateCheckCallback implements ConfigCallback {
    public final int kind;
    public final Object first;
    public final Object second;

    public UpdateCheckCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResult(boolean success) {
        // Only kind 17 has an action; any other kind does nothing.
        switch (kind) {
            case 17:
                // For kind 17, second must be the LoadingDialog, or the cast throws.
                if (success) {
                    ((LoadingDialog) second).showSuccess();
                } else {
                    ((LoadingDialog) second).showFailure();
                }
                break;
        }
    }
}
