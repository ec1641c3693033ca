/*
 * Lets the user drag the floating window and tells taps from drags. Each move shifts the window's
 * layout position by the finger's raw displacement, and the return value reports whether the
 * gesture moved.
 */
package app.lanrivia.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.valrerel.musicplayer.services.LanriViaService;

public final class LanriViaTouchListener implements View.OnTouchListener {
  public final LanriViaService service;
  /**
   * The last raw position seen, moved forward on every ACTION_MOVE so that each step adds only the
   * new delta.
   */
  public int downX;
  public int downY;
  /**
   * The raw position at ACTION_DOWN, kept for the whole gesture so that ACTION_UP can tell whether
   * it moved.
   */
  public int downLocalX;
  public int downLocalY;
  public int moveX;
  public int moveY;
  public int localX;
  public int localY;
  public boolean moved;

  public LanriViaTouchListener(LanriViaService service) {
    this.service = service;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        moved = false;
        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
        downLocalX = (int) event.getRawX();
        downLocalY = (int) event.getRawY();
        break;
      // 手指移动的时候更新小悬浮窗的位置
      case MotionEvent.ACTION_MOVE:
        moveX = (int) event.getRawX();
        moveY = (int) event.getRawY();
        // Example: moving from raw x 100 to 110 and then to 125 adds 10 and then 15, so the window
        // ends 25 pixels to the right.
        service.layoutParams.x += moveX - downX;
        service.layoutParams.y += moveY - downY;
        // 更新悬浮球控件位置
        service.windowManager.updateViewLayout(service.floatView, service.layoutParams);
        downX = moveX;
        downY = moveY;
        break;
      case MotionEvent.ACTION_UP:
        localX = (int) event.getRawX();
        localY = (int) event.getRawY();
        // Screen coordinates are compared (the window moves along with the finger, so view-local
        // ones hardly change); a shift of one pixel or more marks a move.
        if (Math.abs(downLocalX - localX) >= 1 || Math.abs(downLocalY - localY) >= 1) {
          moved = true;
        }
        break;
    }
    // Returning true only after a drag consumes the up event, so the view's click listener runs
    // for taps but not for drags.
    return moved;
  }
}
