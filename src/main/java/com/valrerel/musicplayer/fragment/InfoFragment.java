/*
 * Shows one audio file that OpenFileActivity opened. A Song is built from the "path" argument and
 * handed to the activity. The header is filled from that Song and from the cover read from the
 * path. The lyric ListView is bound to a LyricData, whose lines fill in through LyricUpdateTask
 * kind 0. The song row gets click and long-click listeners. handleClick opens the detail dialog
 * and handleLongClick copies the path.
 */
package com.valrerel.musicplayer.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.listeners.ActionClickListener;
import app.listeners.MultiLongClickListener;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.activities.OpenFileActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.MediaFileUtils;

/**
 * The audio file opened from another app (argument "path"): cover, title, artist, album and
 * duration, and its lyric. Tapping the song shows all its details; a long press copies its path.
 */
public class InfoFragment extends Fragment {
    public String path;
    public Song song;
    public LyricData lyricData;
    public ArrayAdapter<String> infoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        // Without arguments or a "path" key, the path becomes the string "null". Song, the cover
        // loader, the dialog and the clipboard all still receive that string.
        path = getArguments() == null ? "null" : getArguments().getString("path", "null");
        // The activity's song field points to this same instance.
        song = new Song(path);
        ((OpenFileActivity) requireActivity()).song = song;

        ((ImageView) root.findViewById(R.id.infoCover)).setImageBitmap(MediaFileUtils.loadAlbumCover(null, path, null));
        ((TextView) root.findViewById(R.id.infoTitle)).setText(song.getSongTitle());
        ((TextView) root.findViewById(R.id.infoDetail)).setText(song.getArtistName() + " - " + song.getAlbumName()
                + "\n" + MediaFileUtils.formatDuration(song.getSongDuration()));
        View songView = root.findViewById(R.id.infoSong);
        songView.setOnClickListener(new ActionClickListener(6, this));
        songView.setOnLongClickListener(new MultiLongClickListener(2, this));

        // The lyric list fills in when the lyric has loaded (LyricUpdateTask kind 0).
        lyricData = new LyricData();
        // The adapter wraps lyricData.lyricList itself rather than a copy. Lines added to that
        // list appear once the adapter is notified.
        infoAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lyricData.lyricList);
        ((ListView) root.findViewById(R.id.infoLyric)).setAdapter(infoAdapter);
        // The callback is set before LoadLyric, so a load that finishes at once still reaches the
        // list.
        lyricData.setOnLyricLoadCallback(new LyricUpdateTask(this, 0));
        lyricData.LoadLyric(song);
        return root;
    }

    /**
     * The dialog gets the path string, not the Song built above.
     */
    public final void handleClick() {
        DialogUtils.showSongInfo(requireActivity(), path);
    }

    public final void handleLongClick() {
        // The clip is labelled "path", and the toast repeats the copied path so the user can check
        // it.
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("path", path));
        Toast.makeText(requireContext(), "已复制：" + path, Toast.LENGTH_SHORT).show();
    }
}
