/*
 * Collects small static helpers for an Android music player, together with a base class whose
 * subclasses receive playback callbacks. The helpers cover theme and system-bar styling read from
 * AppPreferences, range-checked bit packing, bounded reading of system properties, file writing
 * and deletion, OkHttp response checks, TLS socket setup and coroutine exception routing. All
 * helpers live in the companion object as @JvmStatic, so Java code can call them without an
 * instance. The file-level Suppress allows the import and call of handleCoroutineExceptionImpl,
 * which kotlinx.coroutines marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.View
import android.view.Window
import com.blankj.utilcode.util.BarUtils
import com.valrerel.brownmusic.mpvl.R
import com.valrerel.musicplayer.utils.AppPreferences

import http.HttpException
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.math.BigInteger
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Random
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.handleCoroutineExceptionImpl
import okhttp3.Response

/**
 * Base for playback listeners: onPrepared, onReset and onPlaybackEnded default to no-ops, so a
 * subclass overrides only the ones it needs, while state changes and errors must always be
 * handled.
 */
abstract class AppUtils {

    open fun onPrepared() {
    }

    open fun onReset() {
    }

    open fun onPlaybackEnded() {
    }

    abstract fun onPlaybackStateChanged(state: PlaybackStateCompat)

    abstract fun onError(exception: RuntimeException)

    companion object {
        @JvmStatic var appContext: Context? = null

        /**
         * 黑夜模式
         */
        @JvmStatic
        fun isNightModeEnabled(context: Context): Boolean {
            // Below Android Q the method reports false whatever the system setting is, because
            // only the UiModeManager night mode is consulted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uiModeManager: UiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES
            } else {
                return false
            }
        }

        @JvmStatic fun isValidAttributes(value: Int): Boolean {
            // Any value below -1 is rejected, and -1 itself is accepted. For example, 0x0200
            // passes because its low byte is 0, while 0x0102 fails because the low byte is 0x02
            // and the high byte is not zero.
            if (value < -1) return false
            // the high byte only matters when the low byte is neither 0 nor 0xff
            return if (value == -1) true else if (value and 0xff != 0 && value and 0xff != 0xff) value and 0xff00 == 0 else true
        }

        @JvmStatic fun isSpaceLike(c: Char): Boolean {
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        @JvmStatic fun packNibbles(low: Int, high: Int): Int {
            // Each argument must fit in 4 bits. For example, low 3 and high 10 give 0xA3 (163).
            if (low and 0xf != low) {
                throw IllegalArgumentException("low out of range 0..15")
            }
            if (high and 0xf != high) {
                throw IllegalArgumentException("high out of range 0..15")
            }
            return low or (high shl 4)
        }

        @JvmStatic fun removeKey(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext {
            // Single-element version of minusKey: the element survives unless its key matches, in
            // which case the context becomes empty.
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic fun applyTheme(context: Context) {
            // With random themes enabled, nextInt(5)+1 yields "1" to "5", so the random path never
            // reaches "0", the server-default case.
            var themeType = AppPreferences.prefs.getBoolean("useRandomThemeType", false).let { themeStyle -> if(themeStyle) (Random().nextInt(5) + 1).toString() else  AppPreferences.prefs.getString("themeType", "0")!! }
            // Maps the stored string to a style index. "0" and any unrecognised string become -1,
            // meaning the theme comes from the server config.
            var themeStyle: Int = when(themeType) {
                "0" -> -1
                "1" -> 0
                "2" -> 1
                "3" -> 2
                "4" -> 3
                "5" -> 4
                else -> -1
            }
            // Green is the fallback, which also covers a server defaultTheme outside 1 to 5.
            var theme: Int =  R.style.Theme_MusicPlayer_Green
            when(themeStyle) {
                -1 -> when(AppPreferences.getServerConfig().defaultTheme) {
                    1 -> theme = R.style.Theme_MusicPlayer_Green
                    2 -> theme = R.style.Theme_MusicPlayer_Blue
                    3 -> theme = R.style.Theme_MusicPlayer_Yellow
                    4 -> theme = R.style.Theme_MusicPlayer_Red
                    5 -> theme = R.style.Theme_MusicPlayer_Pink
                }
                0 -> theme = R.style.Theme_MusicPlayer_Green
                1 -> theme = R.style.Theme_MusicPlayer_Blue
                2 -> theme = R.style.Theme_MusicPlayer_Yellow
                3 -> theme = R.style.Theme_MusicPlayer_Red
                4 -> theme = R.style.Theme_MusicPlayer_Pink
            }
            // Must run before the context inflates views, or the style does not take effect.
            context.setTheme(theme)
        }

        /**
         * 设置状态栏和导航栏
         * @param activity 需要设置的 activity
         */
        @JvmStatic fun applyStatusBarStyle(activity: Activity) {
            val darkModeType = AppPreferences.getDarkModeType()
            // A dark mode type of 2 forces dark and 1 forces light. Any other value follows the
            // configuration, counting as dark only when uiMode equals exactly 0x21.
            val darkModel = darkModeType == 2 || (darkModeType != 1 && activity.getApplicationContext().getResources().getConfiguration().uiMode == 0x21)
            BarUtils.transparentStatusBar(activity)
            // Despite its name, isDark is true when the app is not in dark mode, and it then
            // requests dark bar content.
            val isDark = !darkModel //darkModel为true表示深色模式下

            var decorView: View = activity.getWindow().getDecorView()
            var ui = decorView.getSystemUiVisibility()
            decorView.setSystemUiVisibility(if(isDark) {
                //增加View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:状态栏字体为黑色
                ui or 8192
            } else {
                //消除View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:状态栏字体为白色
                ui and 8192.inv()
            })
            // The status bar is hidden in landscape and shown in portrait, based on the
            // AppPreferences context rather than the activity's own configuration.
            if(AppPreferences.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                BarUtils.setStatusBarVisibility(activity, false)
            } else {
                BarUtils.setStatusBarVisibility(activity, true)
            }
            var window: Window = activity.getWindow()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NavigationBarContrast.disable(window)
            }
            // A colour of 0 is fully transparent ARGB, so the app content shows behind the
            // navigation bar.
            window.setNavigationBarColor(0)
            // layout stable, hide navigation and fullscreen layout flags
            val windowDecorView: View = window.getDecorView()
            windowDecorView.setSystemUiVisibility(windowDecorView.getSystemUiVisibility() or 0x700)
            // light navigation bar flag
            val navigationDecorView: View = activity.getWindow().getDecorView()
            val navigationUi = navigationDecorView.getSystemUiVisibility()
            navigationDecorView.setSystemUiVisibility(if (isDark) navigationUi or 0x10 else navigationUi and 0x10.inv())
        }

        /**
         * 设置状态栏字体颜色
         * @param activity 需要设置的 activity
         */
        @JvmStatic fun applyStatusBarTextColor(activity: Activity) {
            val darkModeType = AppPreferences.getDarkModeType()
            // Same dark-mode rule as applyStatusBarStyle, but only the status bar text flag is
            // changed here.
            val darkModel = darkModeType == 2 || (darkModeType != 1 && activity.getApplicationContext().getResources().getConfiguration().uiMode == 0x21)
            BarUtils.transparentStatusBar(activity)
            val isDark = !darkModel //darkModel为true表示深色模式下

            var decorView: View = activity.getWindow().getDecorView()
            var ui = decorView.getSystemUiVisibility()
            decorView.setSystemUiVisibility(if(isDark) {
                //增加View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:状态栏字体为黑色
                ui or 8192
            } else {
                //消除View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:状态栏字体为白色
                ui and 8192.inv()
            })
        }

        @JvmStatic fun getSystemLong(
            defaultValue: Long,
            minValue: Long,
            maxValue: Long,
            property: String?
        ): Long {
            var value: String?
            try {
                // A SecurityException is treated as an absent property, so the default is
                // returned.
                value = System.getProperty(property)
            } catch (e: SecurityException) {
                value = null
            }
            if (value != null) {
                checkRadix(10)
                val parsedInt: Long? = value.toLongOrNull()
                if (parsedInt != null) {
                    val parsed = parsedInt.toLong()
                    // Bounds are inclusive. A non-numeric or out-of-range value throws instead of
                    // falling back to the default.
                    if (minValue > parsed || parsed > maxValue) {
                        throw IllegalStateException("System property '" + property + "' should be in range " + minValue + ".." + maxValue + ", but is '" + parsed + '\'')
                    }
                    return parsed
                } else {
                    throw IllegalStateException("System property '" + property + "' has unrecognized value '" + value + '\'')
                }
            } else {
                return defaultValue
            }
        }

        @JvmStatic fun getSystemInt(
            property: String?,
            defaultValue: Int,
            minValue: Int,
            maxValue: Int,
            opt: Int
        ): Int {
            var minValue = minValue
            var maxValue = maxValue
            // bits 4 and 8 select the default minimum and maximum
            if (opt and 4 != 0) minValue = 1
            if (opt and 8 != 0) maxValue = Int.MAX_VALUE
            return getSystemLong(defaultValue.toLong(), minValue.toLong(), maxValue.toLong(), property).toInt()
        }

        @JvmStatic fun isByte(value: Int): Boolean {
            // True only for 0..255, since negative values carry high bits that the mask clears.
            return value == (value and 0xff)
        }

        @JvmStatic fun isNibble(value: Int): Boolean {
            return value == (value and 0xf)
        }

        @JvmStatic fun isUnsignedShort(value: Int): Boolean {
            return value == (value and 0xffff)
        }

        @Throws(HttpException::class)
        @JvmStatic fun throwIfNotSuccessful(response: Response) {
            // OkHttp counts codes 200 to 299 as successful. Anything else throws with the request
            // URL, the status code and the message.
            if (!response.isSuccessful) {
                val msg = "Error contacting " + response.request.url
                throw HttpException(msg, response.code, response.message)
            }
        }

        @Throws(IOException::class)
        @JvmStatic fun writeText(output: File, text: String?) {
            // Null, empty or whitespace-only text writes nothing, so an existing file is neither
            // created nor truncated. Otherwise FileWriter replaces its contents.
            if(!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
                val bw = BufferedWriter(FileWriter(output))
                try {
                    bw.write(text)
                } finally {
                    // Closing in finally releases the file handle even when the write fails.
                    bw.close()
                }
            }
        }

        @JvmStatic fun checkArgument(value: Boolean) {
            if (!value) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic fun checkRadix(radix: Int) {
            require(radix in 2..36) { "radix $radix was not in valid range 2..36" }
        }

        @JvmStatic fun packShort(low: Int, high: Int): Short {
            // For example, low 0x34 and high 0x12 give 0x1234. A high byte of 0x80 or more
            // produces a negative Short, such as high 0xFF with low 0, which gives -256.
            if (low and 0xff != low) {
                throw IllegalArgumentException("low out of range 0..255")
            }
            if (high and 0xff != high) {
                throw IllegalArgumentException("high out of range 0..255")
            }
            return (low or (high shl 8)).toShort()
        }

        @JvmStatic fun deleteRecursively(file: File) {
            // listFiles returns null for plain files and on I/O errors. Children are removed first
            // so that the directory is empty when it is deleted, and delete results are ignored.
            val files = file.listFiles()
            if (files != null) {
                for (sub in files) {
                    deleteRecursively(sub)
                }
            }
            file.delete()
        }

        @JvmStatic fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncation rounds positive results. For example, 10 dp at density
            // 2.625 gives 26.25 + 0.5, which truncates to 26 px.
            return (dp * scale + 0.5f).toInt()
        }

        @JvmStatic fun isCharEqual(
            char1: Char,
            char2: Char,
            ignoreCase: Boolean
        ): Boolean {
            if (char1 == char2) return true
            if (!ignoreCase) return false
            val upper1 = char1.uppercaseChar()
            val upper2 = char2.uppercaseChar()
            if (upper1 == upper2) return true
            // The lowercase comparison covers characters whose uppercase forms differ while their
            // lowercase forms agree.
            return upper1.lowercaseChar() == upper2.lowercaseChar()
        }

        @JvmStatic fun findElement(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext.Element? {
            return if (element.key == key) element else null
        }

        @JvmStatic fun isBitSet(index: Int, ints: IntArray): Boolean {
            // index shr 5 picks the 32-bit word and the low five bits pick the bit. For example,
            // index 37 tests bit 5 of ints[1].
            return ints[index shr 5] and (1 shl (index and 0x1f)) != 0
        }

        @JvmStatic fun mixHexColors(color1: String, color2: String): String {//十六进制颜色值相加再除2得出中间颜色
            // Only the 7-character "#RRGGBB" form is accepted, and anything else returns an empty
            // string.
            if(color1.contains("#") && color2.contains("#") && color1.length == color2.length && color2.length == 7){
                val color1A = color1.replace("#", "")
                val color2A = color2.replace("#", "")
                val sb = StringBuffer("#")
                // Averages digit by digit, not per channel, with truncation. For example,
                // "#FF0000" and "#0000FF" give (15+0)/2 = 7 for each F digit, which results in
                // "#770077". A non-hex digit makes BigInteger throw NumberFormatException.
                for (i in 0 until color1A.length){
                    val colorHexText1 = BigInteger(color1A.get(i).toString(), 16).toString()
                    val colorHex1 = Integer.parseInt(colorHexText1)
                    val colorHexText2 = BigInteger(color2A.get(i).toString(), 16).toString()
                    val colorHex2 = Integer.parseInt(colorHexText2)
                    val colorHexText = "" + (colorHex2 + colorHex1) / 2
                    val toHex = BigInteger(colorHexText, 10).toString()
                    sb.append(Integer.toHexString(Integer.parseInt(toHex)))
                }
                return sb.toString()
            }
            return ""
        }

        @JvmStatic fun createSocketFactory() : SSLSocketFactory {
            try {
                val context: SSLContext = SSLContext.getInstance("SSL")
                context.init(null, createTrustManagers(), SecureRandom())
                return context.getSocketFactory()
            } catch (e: Exception) {
                // Any failure during setup or init is rethrown unchecked, so callers need no try
                // block.
                throw RuntimeException(e)
            }
        }

        @JvmStatic fun getResourceStringOrDefault(resId: Int) : String {
            return try {
                AppPreferences.appContext.getString(resId)
            } catch(e: Resources.NotFoundException) {
                e.printStackTrace()
                // A missing resource returns the id as decimal text instead of failing.
                resId.toString()
            }
        }

        @JvmStatic fun createTrustManagers() : Array<TrustManager> {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory use the platform's default trust store.
            factory.init(null as KeyStore?)
            return factory.trustManagers
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            try {
                // A handler installed in the context takes the exception, and the platform default
                // is used only when none is present.
                val handler = context[CoroutineExceptionHandler]
                if (handler != null) {
                    handler.handleException(context, exception)
                    return
                }
            } catch (t: Throwable) {
                var reported = exception
                // If the handler rethrew the same exception, it is passed on unchanged. Otherwise
                // the handler's failure is wrapped and the original is attached as suppressed, so
                // neither is lost.
                if (exception !== t) {
                    val wrapped = RuntimeException("Exception while trying to handle coroutine exception", t)
                    wrapped.addSuppressed(exception)
                    reported = wrapped
                }
                handleCoroutineExceptionImpl(context, reported)
                return
            }
            handleCoroutineExceptionImpl(context, exception)
        }
    }
}
