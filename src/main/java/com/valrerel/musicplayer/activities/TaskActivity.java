/*
 * Shows the upload task list: onCreate sets the theme and layout, registers a TaskActivityListener
 * in UploadTaskManager's shared listener list, and fills the ListView through a TaskAdapter built
 * from UploadTaskManager.syncTaskLists(). The three bulk-action buttons share one
 * ActionClickListener, and row taps go to an ItemClickListener.
 */
package com.valrerel.musicplayer.activities;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.valrerel.brownmusic.mpvl.R;
import com.valrerel.musicplayer.utils.UploadTaskManager;

import app.listeners.ActionClickListener;
import app.listeners.ItemClickListener;
import app.listeners.TaskActivityListener;

import app.playqueue.TaskAdapter;

import app.util.AppUtils;

public class TaskActivity extends AppCompatActivity {

    public TaskAdapter adapter = null;
    public ListView taskListView;
    public final ActionClickListener clickListener = new ActionClickListener(3, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen splashscreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        
        // Theme and status bar colour are set before the layout is inflated.
        AppUtils.applyTheme(this);
        AppUtils.applyStatusBarTextColor(this);
        setContentView(R.layout.activity_task);
        
        SparseBooleanArray checkedItemPositions;
        checkedItemPositions = new SparseBooleanArray();
        taskListView = findViewById(R.id.taskListView);
        TaskActivityListener listener = new TaskActivityListener(this);
        // The listener is added to a static list, so it can be reached from outside this screen.
        UploadTaskManager.listeners.add(listener);
        adapter = new TaskAdapter(this, UploadTaskManager.syncTaskLists());
        taskListView.setAdapter(adapter);
        // All three buttons share one listener, which receives the clicked view in onClick to tell
        // them apart.
        this.findViewById(R.id.buttonRemoveCompleted).setOnClickListener(clickListener);
        this.findViewById(R.id.buttonStartAll).setOnClickListener(clickListener);
        this.findViewById(R.id.buttonPauseAll).setOnClickListener(clickListener);
        taskListView.setOnItemClickListener(new ItemClickListener(1, this));
    }

}
