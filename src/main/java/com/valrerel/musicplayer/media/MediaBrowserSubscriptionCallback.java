/*
 * Passes each child list loaded by a media browser subscription on to a helper, keeping only the
 * items.
 */
package com.valrerel.musicplayer.media;

import android.support.v4.media.MediaBrowserCompat;

import app.playback.MediaBrowserHelper;

import java.util.List;

/**
 * Forwards browser subscription results to a MediaBrowserHelper.
 */
public class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
   public final MediaBrowserHelper listener;

   public MediaBrowserSubscriptionCallback(MediaBrowserHelper listener) {
      this.listener = listener;
   }

   @Override
   public final void onChildrenLoaded(String parentId, List children) {
      // The parent id is dropped, so the helper is not told which parent the children came from.
      this.listener.onChildrenLoaded(children);
   }
}
