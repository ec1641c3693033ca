/*
 * Turns horizontal drags on a lyric view into relative seeks. On down it records start positions
 * and tells the service a touch began. While moving it shows a forward or back label sized by the
 * drag. On release it hides both labels, sends a SEEK_OFFSET custom action for a drag of at least
 * 20 px, and tells the service the touch ended. Down and move always return false, so those events
 * still reach the view's own touch handling.
 */
package app.lanrivia.listeners;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrerel.musicplayer.services.LanriViaService;

public final class LyricSeekTouchListener implements View.OnTouchListener {

    public final LanriViaService s;

    public final TextView forward;

    public final TextView back;

    public LyricSeekTouchListener(LanriViaService service, TextView forwardView, TextView backView) {
        s = service;
        forward = forwardView;
        back = backView;
    }

    /**
     * Reset on each down and set on release if the finger moved at least 1 px on either axis; it
     * is the value every event returns.
     */
    public boolean moved;

    public int touchX;

    public int touchY;

    public int downX;

    public int downY;

    public int downRawX;

    public int moveRawX;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                s.onLyricTouchDown();
                // 重置移动标记
                moved = false;
                // The preview measures raw screen X from here, while the seek on release uses
                // view-local X from the next lines, so the two match while the view does not move.
                downRawX = (int) event.getRawX();
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawX = (int) event.getRawX();
                // Preview only: there is a 20 px dead zone, then every 10 px of raw drag counts as
                // one second, the step of the seek sent on release, so a 65 px drag right shows "+6s".
                if (moveRawX > downRawX + 20) {
                    back.setVisibility(View.GONE);
                    forward.setVisibility(View.VISIBLE);
                    forward.setText("+" + ((moveRawX - downRawX) / 10) + "s");
                } else if (moveRawX < downRawX - 20) {
                    forward.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    back.setText("-" + ((downRawX - moveRawX) / 10) + "s");
                }
                else {
                    forward.setVisibility(View.GONE);
                    back.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                forward.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                // Any change of 1 px marks the gesture as moved and consumes the release, even
                // when it is too short to seek.
                if (Math.abs(downX - touchX) >= 1 || Math.abs(downY - touchY) >= 1) {
                    moved = true;
                    if (Math.abs(downX - touchX) >= 20) {
                        Bundle bundle = new Bundle();
                        /// 计算偏移量 步长100ms
                        bundle.putInt("offset", (touchX - downX) * 100);
                        s.playbackManager.getTransportControls().sendCustomAction("SEEK_OFFSET", bundle);
                    }
                }
                s.onLyricTouchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by the system seeks nothing but ends like a release.
                forward.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                s.onLyricTouchUp();
                break;
            default:
                break;
        }
        return moved;
    }
}
