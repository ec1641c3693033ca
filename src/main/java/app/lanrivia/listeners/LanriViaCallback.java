/*
 * Registers the floating lyric service as a play-queue listener; it only stores the service and
 * overrides no methods.
 */
package app.lanrivia.listeners;

import app.playqueue.PlayQueueListener;

import com.valrerel.musicplayer.services.LanriViaService;

public final class LanriViaCallback implements PlayQueueListener {
  public final LanriViaService service;
  public LanriViaCallback(LanriViaService service) {
    this.service = service;
  }
}
