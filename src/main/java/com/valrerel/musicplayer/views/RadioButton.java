/*
 * A radio button that, when clicked, shows or hides the fields of a source form and sets the
 * dialog's kind, based on the SourceTabViews given through setTabBinding. Touches go through the
 * normal button handling, and a lift outside the button still counts as a click. performClick runs
 * the usual toggle and listeners, then applyClickAction, and returns that method's result.
 * DialogUtils.current must be set before any click on a bound, enabled button.
 */
package com.valrerel.musicplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.valrerel.musicplayer.utils.AppPreferences;
import com.valrerel.musicplayer.utils.DialogUtils;
import com.valrerel.musicplayer.utils.SourceTabViews;

import radio.TabBinding;

public class RadioButton extends AppCompatRadioButton {
    public RadioButton(Context context) {
        super(context);
    }
    public RadioButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public RadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public TabBinding tabBinding;
    /**
     * super runs first so the pressed state and click posting still happen. ACTION_DOWN returns
     * true so the rest of the gesture arrives here, while moves and cancels return false after
     * super has handled them.
     */
    @Override final public boolean onTouchEvent(MotionEvent event){
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // The parent class has posted the click already when the finger lifted over the
                // button, which it leaves pressed until then; this covers a lift elsewhere.
                if (!isPressed()) performClick();
                break;
            default:
                return false;
        }
        return true;
    }
    @Override final public boolean performClick() {
        // CompoundButton.performClick toggles the checked state and calls listeners. Its return
        // value is dropped in favour of applyClickAction's.
        super.performClick();
        return applyClickAction();
    }
    /**
     * tabBinding must be a SourceTabViews, otherwise the cast throws. With no binding
     * or when disabled, the button unchecks itself and returns false.
     */
    public final boolean applyClickAction() {
        if (isEnabled() && tabBinding != null) {
            SourceTabViews binding = (SourceTabViews) tabBinding;
            // The kind picks which of the four fields show and which value goes to setKind.
            int kind = binding.kind;
            View passwordField = binding.passwordField;
            View userField = binding.userField;
            View editText1 = binding.cookiesField;
            View urlLayout = binding.urlLayout;
            // Kinds 0 to 2 hide all four fields, and 3 shows only the URL. Kind 4 shows the URL,
            // user and password. Kinds 5, 6 and any other kind show the URL, and add the cookies
            // field only when their isApiLevelOk check passes.
            switch (kind) {
                case 0: {
                    urlLayout.setVisibility(View.GONE);
                    editText1.setVisibility(View.GONE);
                    userField.setVisibility(View.GONE);
                    passwordField.setVisibility(View.GONE);
                    DialogUtils.current.setKind(0);
                }
                break;
                case 1: {
                    urlLayout.setVisibility(View.GONE);
                    editText1.setVisibility(View.GONE);
                    userField.setVisibility(View.GONE);
                    passwordField.setVisibility(View.GONE);
                    DialogUtils.current.setKind(1);
                }
                break;
                case 2: {
                    urlLayout.setVisibility(View.GONE);
                    editText1.setVisibility(View.GONE);
                    userField.setVisibility(View.GONE);
                    passwordField.setVisibility(View.GONE);
                    // The value passed to setKind is not always the kind: 2 gives 3, 3 gives 2, 4
                    // gives 5 and 5 gives 4, while 0, 1 and 6 keep their number.
                    DialogUtils.current.setKind(3);
                }
                break;
                case 3: {
                    urlLayout.setVisibility(View.VISIBLE);
                    editText1.setVisibility(View.GONE);
                    userField.setVisibility(View.GONE);
                    passwordField.setVisibility(View.GONE);
                    DialogUtils.current.setKind(2);
                }
                break;
                case 4: {
                    urlLayout.setVisibility(View.VISIBLE);
                    editText1.setVisibility(View.GONE);
                    userField.setVisibility(View.VISIBLE);
                    passwordField.setVisibility(View.VISIBLE);
                    DialogUtils.current.setKind(5);
                }
                break;
                case 5: {
                    if (AppPreferences.isApiLevelOk('N')) {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.VISIBLE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    } else {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.GONE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    }
                    DialogUtils.current.setKind(4);
                }
                break;
                case 6: {
                    if (AppPreferences.isApiLevelOk('B')) {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.VISIBLE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    } else {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.GONE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    }
                    DialogUtils.current.setKind(6);
                }
                break;
                // Any kind outside 0 to 6, including a negative one, leads to setKind(7).
                default: {
                    if (AppPreferences.isApiLevelOk('Q')) {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.VISIBLE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    } else {
                        urlLayout.setVisibility(View.VISIBLE);
                        editText1.setVisibility(View.GONE);
                        userField.setVisibility(View.GONE);
                        passwordField.setVisibility(View.GONE);
                    }
                    DialogUtils.current.setKind(7);
                }
            }
            // Returns true for every kind once the binding has been applied.
            return true;
        }
        // Undoes a check that super.performClick may have just set, so a disabled or unbound
        // button stays unchecked.
        setChecked(false);
        return false;
    }
    public void setTabBinding(TabBinding binding) {
        tabBinding = binding;
    }
}
