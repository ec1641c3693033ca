/*
 * Wraps one MpvPlayerAdapter as a prepared listener, keeping it in a public field.
 */
package app.playback;

 public final class PreparedListener implements OnPreparedListener {
     public final MpvPlayerAdapter adapter;

     public PreparedListener(MpvPlayerAdapter adapter) {
         this.adapter = adapter;
     }


}
