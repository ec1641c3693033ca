package com.valrerel.musicplayer.media;

import android.support.v4.media.MediaBrowserCompat;

import app.playback.ChildrenListener;

import java.util.List;

/**
 * Forwards browser subscription results to a ChildrenListener.
 */
public class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
   public final ChildrenListener listener;

   public MediaBrowserSubscriptionCallback(ChildrenListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onChildrenLoaded(String parentId, List children) {
      this.listener.onChildrenLoaded(children);
   }
}
