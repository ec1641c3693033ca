/*
 * Copies text to the system clipboard with a confirming toast, and renders text as an 800 by 800
 * pixel QR code bitmap; the two helpers share no state.
 */
package auth;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.valrerel.brownmusic.mpvl.R;

/**
 * Clipboard and QR helpers shared by the dialogs.
 */
public final class AuthHelper {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label, only the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, context.getString(R.string.copy) + ": " + text, Toast.LENGTH_SHORT).show();
    }

    public static Bitmap createQrCode(String content) {
        try {
            return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, 800, 800);
        } catch (Exception e) {
            // Encoder failures are rethrown unchecked, so callers need no catch but will see the
            // exception.
            throw new RuntimeException(e);
        }
    }
}
