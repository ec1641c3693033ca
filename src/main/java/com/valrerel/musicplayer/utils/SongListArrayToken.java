package com.valrerel.musicplayer.utils;

import com.google.gson.reflect.TypeToken;
import com.valrerel.musicplayer.models.DeptModel;

import java.util.ArrayList;

/**
 * Gson type token that keeps the generic ArrayList<DeptModel.SongList> type at runtime
 * for deserialization.
 */
class SongListArrayToken extends TypeToken<ArrayList<DeptModel.SongList>> {

    /**
     * Gson reads the type argument from this subclass's generic superclass, so the empty body is
     * enough.
     */
    public SongListArrayToken() {
    }
}
