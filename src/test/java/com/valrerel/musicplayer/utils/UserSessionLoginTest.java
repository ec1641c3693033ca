/*
 * Walks the membership login dialog flow: a name prompt, then a prompt for the JSON record, with
 * each answer typed into DialogUtils.inputField. Results reach the callback passed to
 * showLoginDialog and are collected in results. One test submits a record with the right user hash
 * and a future expiry but a signature that does not verify; it expects false, no stored user, an
 * error toast and the dialog shown again. The other expects a blank name to reprompt without
 * calling back.
 */
package com.valrerel.musicplayer.utils;

import static musicserver.OwnServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.valrerel.musicplayer.models.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership login (UserSession.showLoginDialog): a name, then the record the vendor would
 * send for it. No key for the vendor's signature is in the code, so no record passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionLoginTest {
    private AppCompatActivity activity;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppPreferences.initialized = false;
        AppPreferences.init(RuntimeEnvironment.getApplication());
        UserSession.init(RuntimeEnvironment.getApplication());
        // pendingName is static, so it is cleared to keep one test's name from carrying into the
        // next.
        UserSession.pendingName = "";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Both login prompts are AppCompat AlertDialogs, so the latest dialog is cast to that type.
     */
    private static AlertDialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    /**
     * The looper is idled after the click so the next prompt, toast or callback appears before the
     * test reads it.
     */
    private static void answer(String text) {
        AlertDialog dialog = latest();
        DialogUtils.inputField.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordNotSignedByTheVendorIsRefused() {
        // The first prompt asks for the name; answering it opens the record prompt.
        UserSession.showLoginDialog(activity, results::add);
        answer("tester");
        // a record in the vendor's shape for this name, but with a signature the vendor never made
        Data.UserDataJson record = new Data.UserDataJson();
        // The hash is built with the same encode used for checking, so the name matches and only
        // the signature is wrong.
        record.userHash = UserSession.encode("tester");
        record.level = 0;
        record.join = "1700000000000";
        // The expiry is set a year ahead (365 × 24 × 3600 × 1000 ms) so expiry cannot be the
        // reason for refusal.
        record.expired = String.valueOf(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        record.sign = "c2lnbmVkIGJ5IG5vYm9keQ==";
        answer(new Gson().toJson(record));

        waitFor("the login result", () -> !results.isEmpty());
        // The callback receives Boolean false, nothing is stored under "user", and loggedIn stays
        // false.
        assertEquals(false, results.get(0));
        assertFalse(UserSession.loggedIn);
        assertEquals("", AppPreferences.prefs.getString("user", ""));
        assertEquals("登录失败：授权信息签名无效", ShadowToast.getTextOfLatestToast());
        // the login dialog opens again for another try
        assertTrue(latest().isShowing());
    }

    @Test
    public void emptyUserNameIsRefused() {
        UserSession.showLoginDialog(activity, results::add);
        AlertDialog nameDialog = latest();
        // A name of only spaces counts as empty.
        answer("   ");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // the name is asked again; no record is asked for
        AlertDialog again = latest();
        // A new name prompt with a cleared field replaces the old one, and the callback is not
        // called.
        assertNotSame(nameDialog, again);
        assertEquals("", DialogUtils.inputField.getText().toString());
        assertTrue(results.isEmpty());
        assertFalse(UserSession.loggedIn);
    }
}
