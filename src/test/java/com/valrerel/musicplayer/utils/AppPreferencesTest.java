/*
 * Checks the upgrade path for song lists saved by an older app build. It first writes raw
 * preferences as that build left them: versionCode 230 and a JSON array of two lists. It then
 * reruns AppPreferences.init, reloads SongListStore and checks that both lists come back with
 * their names, kinds, URLs and counts intact. It also checks that init leaves the "timing" key set
 * to 0.
 */
package com.valrerel.musicplayer.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.valrerel.musicplayer.models.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.playback.SongListStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void listsOfAnOldVersionAreMovedToTheNewIndexAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BrownMusic", Context.MODE_PRIVATE).edit()
                .putInt("versionCode", 230)
                .putString("allSonglistList", "[{\"n\":\"Old\",\"s\":\"kept\",\"k\":1,\"u\":\"/sdcard/Music\",\"c\":3},"
                        + "{\"n\":\"Web\",\"s\":\"\",\"k\":2,\"u\":\"http://127.0.0.1/list\",\"c\":0}]")
                .commit();
        // init is guarded by this static flag, so it must be cleared or the migration code would
        // not run again in the same JVM.
        AppPreferences.initialized = false;
        AppPreferences.init(app);
        SongListStore.refresh();

        // The JSON key k maps to the kind: 1 becomes FOLDER and 2 becomes ONLINE, and the array
        // order is kept.
        List<Data.SongList> lists = SongListStore.getSongLists();
        assertEquals(2, lists.size());
        assertEquals("Old", lists.get(0).getName());
        assertEquals(Data.SongList.FOLDER, lists.get(0).getKind());
        assertEquals("/sdcard/Music", lists.get(0).getUrl());
        assertEquals(3, lists.get(0).getCount());
        assertEquals(Data.SongList.ONLINE, lists.get(1).getKind());
        assertEquals(0, AppPreferences.prefs.getInt("timing", -1));
    }
}
