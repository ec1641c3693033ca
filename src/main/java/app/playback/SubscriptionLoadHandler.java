/*
 * Handles a subscription fetch result on the given Looper, with msg.arg1 as the status and msg.obj
 * as the body. It has the same three branches as the playlist handler (-1, 200, other), but also
 * closes a LoadingDialog as success or failure. For 200, useNewParser picks one of two
 * SongListStore parsers, and both get the source name and key.
 */
package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import loading.LoadingDialog;

public final class SubscriptionLoadHandler extends Handler {
	/**
	 * This is fixed to true, so every branch updates the dialog, and progress must be non-null.
	 */
	public final boolean showProgress = true;
	/**
	 * When true, parseNewFormat is used; when false, parseLegacyFormat.
	 */
	public final boolean useNewParser;
	public final LoadingDialog progress;
	public final LoadCallback callback;
	public final Activity activity;
	public final String sourceName;
	public final String sourceKey;

	public SubscriptionLoadHandler(Looper looper, LoadingDialog progress, LoadCallback callback, FragmentActivity activity, boolean useNewParser, String sourceName, String sourceKey) {
		super(looper);
		this.progress = progress;
		this.callback = callback;
		this.activity = activity;
		this.useNewParser = useNewParser;
		this.sourceName = sourceName;
		this.sourceKey = sourceKey;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		final int statusCode = msg.arg1;
		final LoadingDialog progress = this.progress;
		final LoadCallback callback = this.callback;
		final Activity activity = this.activity;
		final boolean showProgress = this.showProgress;
		if(statusCode == -1) {
			if(showProgress)
				progress.showFailure();
			callback.onError();
			Toast.makeText(activity, "连接服务器失败", Toast.LENGTH_SHORT).show();
		}
		else if(statusCode == 200) {
			final boolean parserSwitch = this.useNewParser;
			final String sourceKey = this.sourceKey;
			final String sourceName = this.sourceName;
			final ArrayList<Organize> playlist = parserSwitch ? SongListStore.parseNewFormat((String) msg.obj, sourceName, sourceKey) : SongListStore.parseLegacyFormat((String) msg.obj, sourceName, sourceKey);
			// Here a null list marks a parse failure. The playlist handler checks for an empty
			// list instead, so an empty non-null list still counts as success here.
			if(playlist == null) {
				if(showProgress)
					progress.showFailure();
				Toast.makeText(activity, app.util.StringBuilders.loadFailure(msg.arg1, callback, "解析播放列表失败:").append(msg.arg1).toString(), Toast.LENGTH_SHORT).show();
			}
			else {
				if(showProgress)
					progress.showSuccess();
				// onLoaded runs only after the dialog has shown success.
				callback.onLoaded();
			}
		}
		else {
			// Non-200 statuses close the dialog as a failure; StringBuilders.loadFailure calls onError.
			if(showProgress)
				progress.showFailure();
			Toast.makeText(activity, app.util.StringBuilders.loadFailure(msg.arg1, callback, "获取播放列表失败:").append(msg.arg1).toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
