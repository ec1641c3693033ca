/*
 * Registers an app widget provider whose callbacks all pass straight to AppWidgetProvider, so the
 * framework's default handling applies and nothing here changes widget views.
 */
package com.valrerel.musicplayer.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context){
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] widgetIDs){
        super.onDeleted(context, widgetIDs);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing is sent to AppWidgetManager, so widgets keep what their layout already shows.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive routes widget broadcasts to onUpdate, onDeleted, onEnabled
        // and the other callbacks above.
        super.onReceive(context, intent);
    }
}
