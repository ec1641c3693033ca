package com.valrerel.musicplayer.utils;

import com.google.gson.reflect.TypeToken;
import com.valrerel.musicplayer.models.DeptModel;

import java.util.ArrayList;

/**
 * Anonymous Gson type token that keeps the generic ArrayList<DeptModel.SongList> type at runtime
 * for deserialization.
 */
class SharedPrefs$1 extends TypeToken<ArrayList<DeptModel.SongList>> {

    public SharedPrefs$1() {
    }
}
