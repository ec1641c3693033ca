/*
 * Long-press handler whose mode picks the action. Modes 0 and 1 flip the lock state: mode 0 then
 * opens the main activity with settingId 3, and mode 1 broadcasts LOCK_LYRIC. Mode 2 broadcasts
 * BULLET_LYRIC, and any other mode clears the colour when a colour chip is pressed.
 */
package app.lanrivia.listeners;

import android.content.Intent;
import android.view.View;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.services.LanriViaService;

public final class LanriViaLongClickListener implements View.OnLongClickListener{
  public final LanriViaService service;
  public final int mode;
  public LanriViaLongClickListener(LanriViaService service, int mode) {
    this.mode = mode;
    this.service = service;
  }

  @Override
  public final boolean onLongClick(View view) {
    switch (mode) {
      case 0:
        // The assignment runs first, so applyLockState receives the new inverted value.
        service.applyLockState(service.lockState = !service.lockState);
        Intent intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("settingId", 3);
        service.startActivity(intent);
        // Returning false leaves the long press unconsumed, so the view's normal click can still
        // fire on release.
        return false;
      case 1:
        service.applyLockState(service.lockState = !service.lockState);
        service.sendBroadcast(new Intent(service.getPackageName() + ".LOCK_LYRIC"));
        return false;
      case 2:
        service.sendBroadcast(new Intent(service.getPackageName() + ".BULLET_LYRIC"));
        return false;
      default:
        switch (view.getId()) {
          case R.id.color_red:
          case R.id.color_yellow:
          case R.id.color_green:
          case R.id.color_blue:
          case R.id.color_purple:
            // Any colour chip sets index -1; for other ids the colour stays, yet applyStyle still
            // runs and the press is consumed.
            service.colorIndex = -1;
            break;
        }
        service.applyStyle(service.textSize, service.colorIndex);
        return true;
    }
  }
}
