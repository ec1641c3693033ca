/*
 * Holds the player screen's observable state and connects it to playback through one
 * MusicController. The constructor restores the saved play order and pushes its icon to
 * MainActivity.instance. Only then does it create and start the controller, so the activity must
 * already exist. updatePlayOrder turns the controller's repeat and shuffle modes into the
 * playOrder number. updateMetadata turns media metadata into a Song and cover for the LiveData
 * observers, and onCleared stops the controller when the view model goes away.
 */
package com.valrerel.musicplayer.viewmodels;

import static android.support.v4.media.session.PlaybackStateCompat.REPEAT_MODE_ALL;
import static android.support.v4.media.session.PlaybackStateCompat.REPEAT_MODE_NONE;
import static android.support.v4.media.session.PlaybackStateCompat.REPEAT_MODE_ONE;
import static android.support.v4.media.session.PlaybackStateCompat.SHUFFLE_MODE_ALL;
import static android.support.v4.media.session.PlaybackStateCompat.SHUFFLE_MODE_NONE;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.valrerel.musicplayer.activities.MainActivity;
import com.valrerel.musicplayer.models.Song;
import com.valrerel.musicplayer.services.MusicService;
import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.LyricData;
import com.valrerel.musicplayer.utils.MediaFileUtils;

import app.playback.SongListStore;

import controller.MusicController;
import controller.MusicControllerCallback;

public class MyViewModel extends AndroidViewModel {
    public MusicController musicController;

    public final MutableLiveData<Boolean> playingLiveData = new MutableLiveData<>(false);
    public final MutableLiveData metadataLiveData=new MutableLiveData<>();
    public final MutableLiveData stateLiveData=new MutableLiveData<>();
    public final MutableLiveData errorLiveData=new MutableLiveData<>();

    // 顺序播放 0
    // 列表循环 1
    // 单曲循环 2
    // 随机播放 3
    public int playOrder=0;  // 默认为顺序播放
    // 当前播放位置
    public int position=0;
    public final MutableLiveData queueLiveData=new MutableLiveData<>();
    public final MutableLiveData durationLiveData;

    // 进度值
    public final MutableLiveData progressLiveData;
    // 进度记录
    public boolean updateProgress=true;
    // 专辑封面
    public final MutableLiveData coverLiveData;
    /**
     * Album art from the latest updateMetadata call. It is a plain field, so observers get no
     * notification when it changes, and it is null when the metadata carries no art.
     */
    public Bitmap albumBitmap;
    // 歌曲信息
    public final MutableLiveData<Song> songLiveData;
    // 歌词
    public final MutableLiveData<LyricData> lyricLiveData = new MutableLiveData<>();
    // 主界面当前页
    public int currentPage;

    public MyViewModel(@NonNull Application application) {
        super(application);
        new MutableLiveData<>();
        new MutableLiveData<>();
        durationLiveData=new MutableLiveData<>();
        new MutableLiveData<>();
        songLiveData=new MutableLiveData<>();
        coverLiveData=new MutableLiveData<>();
        progressLiveData=new MutableLiveData<>();
        // The preference is stored as a string, and a missing key falls back to "0". A value that
        // is not a whole number makes parseInt throw NumberFormatException.
        playOrder = Integer.parseInt(AppPreferences.prefs.getString("playOrder", "0"));
        // MainActivity.instance must already be set here, or this line throws
        // NullPointerException.
        MainActivity.instance.setPlayOrderIcon(playOrder);
        initController();
    }

    // The connection to the service ends with the main screen, so a stopped service can end too.
    @Override
    protected void onCleared() {
        musicController.stop();
        super.onCleared();
    }

    // 发送前后台播放状态的消息
    public static void sendPlayStateBroadcast(boolean isForeground){
        // Below Android 10 (API 29) nothing is sent. The action is the package name plus
        // ".FOREGROUND" or ".BACKGROUND".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent messageIntent;
            if (isForeground) {
                messageIntent = new Intent(MainActivity.instance.getPackageName() + ".FOREGROUND");
            } else {
                messageIntent = new Intent(MainActivity.instance.getPackageName() + ".BACKGROUND");
            }
            MainActivity.instance.sendBroadcast(messageIntent);
        }
    }

    public final void initController(){
        // The null check keeps one controller per view model, so repeat calls neither replace nor
        // restart it.
        if (musicController == null) {
            musicController=new MusicController(this,getApplication().getApplicationContext());
            musicController.setCallback(new MusicControllerCallback(this));
            musicController.start();
        }
    }

    public final void updatePlayOrder(){
        int repeatMode=musicController.mediaController.getRepeatMode();
        int shuffleMode=musicController.mediaController.getShuffleMode();
        // For example, repeat all with shuffle all gives 3. Combinations not listed here, such as
        // repeat one with shuffle on, leave playOrder at its previous value.
        if(repeatMode==REPEAT_MODE_ALL&&shuffleMode==SHUFFLE_MODE_NONE){
            // 列表循环
            playOrder=1;
        }else if(repeatMode==REPEAT_MODE_ONE&&shuffleMode==SHUFFLE_MODE_NONE){
            // 单曲循环
            playOrder=2;
        }else if(repeatMode==REPEAT_MODE_ALL&&shuffleMode==SHUFFLE_MODE_ALL){
            // 随机播放
            playOrder=3;
        }else if(repeatMode==REPEAT_MODE_NONE&&shuffleMode==SHUFFLE_MODE_NONE){
            // 不循环
            playOrder=0;
        }
        // 播放模式图标更新
        MainActivity.instance.setPlayOrderIcon(playOrder);
        Log.e("MyViewModel", String.valueOf(musicController.mediaController.getQueue()));
    }

    public final void updateMetadata(MediaMetadataCompat metadata){
        MutableLiveData songLiveData=this.songLiveData;
        MutableLiveData coverLiveData=this.coverLiveData;
        // With no metadata, the screen shows placeholder text and a zero duration instead of the
        // previous song.
        if(metadata==null){
            Song song=new Song("null","null","歌曲名称","歌手","专辑名","0",0L);
            coverLiveData.setValue(MusicService.instance.defaultCover);
            albumBitmap = MediaFileUtils.loadAlbumCover(null,"null",null);
            songLiveData.setValue(song);
        }else{
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            String path = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
            // The duration is in milliseconds, and the cast to int would wrap for anything above
            // Integer.MAX_VALUE, about 24.8 days.
            int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

            // The Song starts from the parsed media URI, and then the title, artist, album and
            // duration from the metadata overwrite its fields.
            Song song = new Song(SongListStore.parseTrackUri(path));
            song.setmTitle(title);
            song.setmArtist(artist);
            song.setmAlbum(album);
            song.setDuration(duration);

            // The cover LiveData gets the default cover in both branches, while the track's own
            // art goes into albumBitmap instead.
            coverLiveData.setValue(MusicService.instance.defaultCover);
            albumBitmap=metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            songLiveData.setValue(song);
        }
    }
}
