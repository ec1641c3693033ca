/*
 * Tracks upload tasks in three lists (paused, uploading, completed) and saves them through
 * AppPreferences' shared editor. loadTasks fills the lists from storage once and resumes any
 * pending uploads. addTask and completeTask change the lists and call syncTaskLists, which
 * rebuilds allTasks and writes the lists back. Uploads start in list order while availableSlots is
 * above zero: each started task takes a slot and each completed one gives it back. Registered
 * listeners have their activity's adapter refreshed.
 */
package com.valrerel.musicplayer.utils;

import android.content.SharedPreferences;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.valrerel.musicplayer.models.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.listeners.TaskActivityListener;

public abstract class UploadTaskManager {

   public static final RefreshHandler mainHandler = new RefreshHandler(Looper.getMainLooper());

   public static List completedTasks = new ArrayList();
   /**
    * Rebuilt by syncTaskLists in the order uploading, paused, completed.
    */
   public static final ArrayList allTasks = new ArrayList();
   public static List<Data.Task> pausedTasks = new ArrayList();
   public static List<Data.Task> uploadingTasks = new ArrayList();
   /**
    * Keyed by song path, so the same file is not queued twice. completeTask removes the entry.
    */
   public static final HashMap tasksByPath = new HashMap();
   public static final ArrayList listeners = new ArrayList();

   public static boolean loaded = false;

   /**
    * At 1, only one task uploads at a time. startUploads takes a slot per unfinished task and
    * completeTask returns one.
    */
   public static int availableSlots = 1;

   /**
    * An empty in-memory list falls back to the stored list, so this works before loadTasks has
    * run.
    */
   public static int getUploadingCount() {
      return uploadingTasks.size() == 0 ? AppPreferences.getTaskList(1).size() : uploadingTasks.size();
   }

   public static int getCompletedCount() {
      return completedTasks.size() == 0 ? AppPreferences.getTaskList(2).size() : completedTasks.size();
   }

   /**
    * Only the first call replaces the three lists with the stored ones; later calls do nothing.
    */
   public static void loadTasks() {
      if (!loaded) {
         pausedTasks = AppPreferences.getTaskList(0);
         uploadingTasks = AppPreferences.getTaskList(1);
         completedTasks = AppPreferences.getTaskList(2);
         if (uploadingTasks.size() > 0) {
            startUploads();
         }

         loaded = true;
      }
   }

   /**
    * When srcPath is set, the file is moved from the song path back to srcPath. A task already in
    * completedTasks is not added twice, and new ones go to the front. The slot is returned after
    * saving and before the next startUploads, so a queued task can take it.
    */
   public static void completeTask(Data.Task task) {
      if (task.srcPath != null) {
         FileUtils.move(FileUtils.getFileByPath(task.song.getSongPath()), FileUtils.getFileByPath(task.srcPath));
      }

      tasksByPath.remove(task.song.getSongPath());
      uploadingTasks.remove(task);

      if (!completedTasks.contains(task)) {
         completedTasks.add(0, task);
      }

      syncTaskLists();
      ++availableSlots;
      if (uploadingTasks.size() > 0) {
         startUploads();
      }
   }

   /**
    * A path that is already queued is ignored. A missing file is not queued, but listeners are
    * still notified and startUploads still runs.
    */
   public static void addTask(Data.Task task) {
      loadTasks();

      if (!tasksByPath.containsKey(task.song.getSongPath())) {
         if (FileUtils.isFileExists(task.song.getSongPath())) {
            uploadingTasks.add(task);
            syncTaskLists();
            tasksByPath.put(task.song.getSongPath(), task);
         }

         notifyListeners();
         startUploads();
      }
   }

   /**
    * Each listener is cast to TaskActivityListener. Any failure, including a bad cast or an
    * adapter that is not ready, only prints a stack trace.
    */
   public static void notifyListeners() {
      if (listeners.size() > 0) {
         Iterator it = listeners.iterator();

         while(it.hasNext()) {
            TaskListener listener = (TaskListener)it.next();
            if (listener != null) {
               try {
                  ((TaskActivityListener) listener).activity.adapter.notifyDataSetChanged();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   /**
    * Walks uploadingTasks in order and stops when no slots are left. Only parts in READY state are
    * sent, and each is marked UPLOADING first so a later pass does not send it again. Any task
    * that is not all done takes a slot, even when nothing new was sent for it.
    */
   public static void startUploads() {
      if (uploadingTasks.size() > 0) {
         Iterator it = uploadingTasks.iterator();

         while(it.hasNext()) {
            Data.Task task = (Data.Task)it.next();
            if (availableSlots <= 0) {
               break;
            }

            if (!task.isAllDone()) {
               // state2 tracks the lyric file, state tracks the song file
               if (task.state2 == Data.Task.READY) {
                  task.state2 = Data.Task.UPLOADING;
                  // The 7 characters skipped are the "WEBDAV:" prefix. For example,
                  // "WEBDAV:x/a.mp3" with a lyric ending in .lrc gives "x/a." and then "x/a.lrc".
                  if (task.url.startsWith("WEBDAV:")) {
                     // The lyric goes beside the song under the song's name with the lyric's own
                     // extension; the song's URL would have it overwrite the song.
                     NetworkUtils.putFile(task.url.substring(7, task.url.lastIndexOf('.') + 1) + com.blankj.utilcode.util.FileUtils.getFileExtension(task.song.getLyricPath()), task.basicAuth, task.song.getLyricPath(), new LyricUploadListener(task));
                  } else {
                     // The random value is joined on with "&", so the URL is expected to already
                     // hold a query.
                     NetworkUtils.uploadFile(task.url + "&random=" + task.random, task.song.getLyricPath(), new LyricUploadListener(task));
                  }
               }

               // The song part follows the same READY to UPLOADING rule. Its WebDAV target is the
               // URL without the prefix.
               if (task.state == Data.Task.READY) {
                  task.state = Data.Task.UPLOADING;
                  if (task.url.startsWith("WEBDAV:")) {
                     NetworkUtils.putFile(task.url.substring(7), task.basicAuth, task.song.getSongPath(), new MusicUploadListener(task));
                  } else {
                     NetworkUtils.uploadFile(task.url + "&random=" + task.random, task.song.getSongPath(), new MusicUploadListener(task));
                  }
               }

               --availableSlots;
            }
         }

      }
   }

   /**
    * Calls loadTasks first, so the stored lists are read before they are overwritten. Returns the
    * shared allTasks object itself, so each later sync changes what callers hold.
    */
   public static ArrayList syncTaskLists() {
      loadTasks();
      ArrayList all = allTasks;
      all.clear();
      all.addAll(uploadingTasks);
      all.addAll(pausedTasks);
      all.addAll(completedTasks);
      List tasks = pausedTasks;
      Gson gson = new Gson();
      SharedPreferences.Editor editor = AppPreferences.prefsEditor;
      String json = gson.toJson(tasks);
      editor.putString("pausedTaskList", json).apply();
      tasks = uploadingTasks;
      gson = new Gson();
      json = gson.toJson(tasks);
      AppPreferences.prefsEditor.putString("uploadTaskList", json);
      tasks = completedTasks;
      gson = new Gson();
      json = gson.toJson(tasks);
      // This apply also commits the uploading list, since it was put on the same shared editor.
      AppPreferences.prefsEditor.putString("completedTaskList", json).apply();
      return all;
   }
}
