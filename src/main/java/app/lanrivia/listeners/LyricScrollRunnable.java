/*
 * Runnable that scrolls a lyric line too wide for its scroll container. The overflow width is
 * scrolled over slowly within the current line's time, or the container is reset to the start when
 * the line fits. Modes 0 and 2 act on the second line, and mode 1 or any other value on the first.
 */
package app.lanrivia.listeners;

import com.valrerel.musicplayer.services.LanriViaService;

public final class LyricScrollRunnable implements Runnable{
  public final LanriViaService service;
  public final int mode;
  public LyricScrollRunnable(LanriViaService service, int mode) {
    this.mode = mode;
    this.service = service;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // The overflow is the text's measured width minus its container's; a 900-pixel line in a
        // 600-pixel container scrolls 300 pixels.
        int offset_2 = service.lyricLine2.getMeasuredWidth() - service.lyricScroll2.getMeasuredWidth();
        if (offset_2 > 0) {
          // The duration is lastTime at lyricIndex minus 1000, so 4000 gives 3000; toIntExact
          // throws ArithmeticException if lastTime exceeds the int range.
          service.lyricScroll2.slowScrollTo(offset_2, Math.toIntExact(service.lyricData.lastTime.get(service.lyricIndex)) - 1000);
        } else {
          service.lyricScroll2.scrollTo(0, 0);
        }
        break;
      case 1:
        int offset_1 = service.lyricLine1.getMeasuredWidth() - service.lyricScroll1.getMeasuredWidth();
        if (offset_1 > 0) {
          service.lyricScroll1.slowScrollTo(offset_1, Math.toIntExact(service.lyricData.lastTime.get(service.lyricIndex)) - 1000);
        } else {
          service.lyricScroll1.scrollTo(0, 0);
        }
        break;
      case 2:
        int offset_2b = service.lyricLine2.getMeasuredWidth() - service.lyricScroll2.getMeasuredWidth();
        if (offset_2b > 0) {
          service.lyricScroll2.slowScrollTo(offset_2b, Math.toIntExact(service.lyricData.lastTime.get(service.lyricIndex)) - 1000);
        } else {
          service.lyricScroll2.scrollTo(0, 0);
        }
        break;
      default:
        int offset_1b = service.lyricLine1.getMeasuredWidth() - service.lyricScroll1.getMeasuredWidth();
        if (offset_1b > 0) {
          service.lyricScroll1.slowScrollTo(offset_1b, Math.toIntExact(service.lyricData.lastTime.get(service.lyricIndex)) - 1000);
        } else {
          service.lyricScroll1.scrollTo(0, 0);
        }
        break;
    }
  }
}
