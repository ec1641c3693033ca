/*
 * An image view that carries a public isDefault flag, which can be set directly or through
 * setDefault, alongside the usual three view constructors.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class AlbumImageView extends androidx.appcompat.widget.AppCompatImageView {
    public AlbumImageView(@NonNull Context context) {
        super(context, null);
    }
    public AlbumImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute from the theme is applied.
        super(context, attrs, 0);
    }
    public AlbumImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public boolean isDefault=false;
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
    public void setMinAlpha(float alpha){

    }
    public void setSwitchTime(long switchTime){

    }
}
