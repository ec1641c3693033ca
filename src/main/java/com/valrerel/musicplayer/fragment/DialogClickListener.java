/*
 * Applies or cancels the value typed into the equalizer input dialog for one band. Code 0 switches
 * the player to preset -1 and selects the spinner's last entry. It then moves the band's seek bar
 * and sets the band level from the shared DialogUtils.inputField. Any other code only dismisses
 * the dialog.
 */
package com.valrerel.musicplayer.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.DialogUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int which;
    public final EqualizerClickListener owner;

    public DialogClickListener(EqualizerClickListener owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (which){
            case 0:
                try {
                    MusicService.instance.player.setPreset((short) -1);
                    this.owner.spinner.setSelection(this.owner.bands.size()-1);
                    // The seek bar holds the level minus the band's offset, so typing 300 with
                    // offset -1500 gives progress 1800. A non-numeric entry throws here, after the
                    // preset and spinner have already changed, and the catch reports the message
                    // in a toast.
                    this.owner.seekBar.setProgress(Integer.parseInt(DialogUtils.inputField.getText().toString().trim())-this.owner.offset);
                    MusicService.instance.player.setBandLevel(this.owner.band, (short) Integer.parseInt(DialogUtils.inputField.getText().toString().trim()));
                } catch (Exception e) {
                    Toast.makeText(this.owner.fragment.getContext(), "设置失败(" + e.getMessage() + ")", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                di.dismiss();
        }
    }

}
