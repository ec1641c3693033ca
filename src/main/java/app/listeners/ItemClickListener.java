package app.listeners;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

import com.valrerel.musicplayer.activities.TaskActivity;
import com.valrerel.musicplayer.fragment.ClassicPlayFragment;
import com.valrerel.musicplayer.fragment.ModernPlayFragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object target;
    public ItemClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (action) {
            default:
                ModernPlayFragment fragment = (ModernPlayFragment) target;
                if (fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && fragment.fullScreenIcon.isEnabled()) {
                    fragment.setFullScreen(!fragment.fullScreenActive);
                }
                break;
            case 0:
                break;
            case 1:
                ((TaskActivity) target).adapter.notifyDataSetChanged();
                break;
            case 2:
                ((ClassicPlayFragment) target).toggleAlbumLyric();
                break;
        }
    }
}
