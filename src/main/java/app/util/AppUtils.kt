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
import bytes.SegmentedByteString
import com.valrerel.brownmusic.mpvl.R
import com.valrerel.musicplayer.utils.AppPreferences

import common.Helpers
import formats.BranchFormat
import http.HttpException
import insn.Instruction
import insn.Instruction22s
import logging.Reporter
import markers.MappedMarker
import markers.MutableMarker
import operand.LiteralOperandLong
import operand.NullOperand
import operand.Operand
import output.InstructionWriter
import output.InstructionWriterImpl
import registers.Register
import registers.RegisterListOperand
import zip.exception.ZipException
import zip.model.FileHeader
import zip.model.ZipModel
import zip.util.ZipConstants
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.util.BitSet
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Random
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.FunctionBase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.handleCoroutineExceptionImpl
import okhttp3.Response

abstract class AppUtils {

    abstract fun formatArguments(insn: Instruction): String

    abstract fun formatComment(insn: Instruction): String

    abstract fun isCompatible(insn: Instruction): Boolean

    abstract fun onReset()

    abstract fun onPlaybackStateChanged(state: PlaybackStateCompat)

    abstract fun onError(exception: RuntimeException)

    open fun fitsBranch(insn: Instruction22s): Boolean {
        return this is BranchFormat
    }

    abstract fun writeTo(output: InstructionWriterImpl, insn: Instruction)

    abstract fun codeSize(): Int

    open fun compatibleRegisters(insn: Instruction): BitSet {
        return BitSet()
    }

    companion object {
        @JvmStatic var appContext: Context? = null

        /**
         * 黑夜模式
         */
        @JvmStatic
        fun isNightModeEnabled(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uiModeManager: UiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES
            } else {
                return false
            }
        }

        /**
         * -1 is accepted and anything below it is rejected.
         */
        @JvmStatic fun isValidAttributes(value: Int): Boolean {
            if (value < -1) return false
            // the high byte only matters when the low byte is neither 0 nor 0xff
            return if (value == -1) true else if (value and 0xff != 0 && value and 0xff != 0xff) value and 0xff00 == 0 else true
        }

        @JvmStatic fun isSpaceLike(c: Char): Boolean {
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        /**
         * Only widths of 4, 8, 16, 32 and 64 bits are accepted. Widths up to 32 truncate the value
         * to an Int before formatting.
         */
        @JvmStatic fun formatLiteralValue(operand: Operand, lengthInBits: Int): String {
            val result = StringBuilder(20)
            result.append("#")
            val value: Long =
                if (operand is LiteralOperandLong) operand.value else operand.value().toLong()
            when (lengthInBits) {
                4 -> result.append(FormatUtils.hex4(value.toInt()))
                8 -> result.append(FormatUtils.hex8(value.toInt()))
                16 -> result.append(FormatUtils.hex16(value.toInt()))
                32 -> result.append(FormatUtils.hex32(value.toInt()))
                64 -> result.append(FormatUtils.hex64(value))
                else -> throw RuntimeException("shouldn't happen")
            }
            return result.toString()
        }

        @JvmStatic fun describeItem(operand: Operand): String {
            val sb = StringBuilder(100)
            sb.append('#')
            if (operand is NullOperand) {
                sb.append("null")
            } else {
                sb.append(operand.type())
                sb.append(' ')
                sb.append(operand.toHuman())
            }
            return sb.toString()
        }

        /**
         * Low nibble first: low 3 with high 2 gives 0x23. Values outside 0..15 throw.
         */
        @JvmStatic fun packNibbles(low: Int, high: Int): Int {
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
            return if (element.key == key) EmptyCoroutineContext else element
        }

        /**
         * The opcode goes in the low byte and arg in the high byte. For example, arg 0x12 with
         * opcode 0x34 gives 0x1234. Either value outside 0..255 throws instead of being silently
         * truncated.
         */
        @JvmStatic fun packInstruction(arg: Int, opcode: Instruction): Short {
            if (arg and 0xff != arg) {
                throw IllegalArgumentException("arg out of range 0..255")
            }
            val opVal = opcode.opcode.value
            if (opVal and 0xff != opVal) {
                throw IllegalArgumentException("opcode out of range 0..255")
            }
            return (arg shl 8 or opVal).toShort()
        }

        /**
         * Lines are joined with the platform separator and the final line break is dropped. An
         * empty file gives "", and an I/O failure is logged and gives null.
         */
        @JvmStatic fun readFileText(file: File): String? {
            try {
                val br = BufferedReader(FileReader(file))
                try {
                    val newLine = System.getProperty("line.separator")
                    val sb = StringBuilder()
                    var line = br.readLine() ?: return sb.toString()
                    sb.append(line)
                    while (true) {
                        line = br.readLine() ?: break
                        sb.append(newLine)
                        sb.append(line)
                    }
                    return sb.toString()
                } finally {
                    br.close()
                }
            } catch (ex: IOException) {
                Helpers.logError("AppCenter", "Could not read file " + file.absolutePath, ex)
                return null
            }
        }

        @JvmStatic fun formatRegisterList(value: RegisterListOperand): String {
            val size = value.registers.size
            val sb = StringBuilder(size * 5 + 2)

            sb.append('{')

            for (i in 0 until size) {
                if (i != 0) {
                    sb.append(", ")
                }

                val reg = value.getRegister(i) as Register
                sb.append(reg.format())
            }

            sb.append('}')

            return sb.toString()
        }

        /**
         * An empty list gives "{}", a single register gives "{vX}", and anything longer shows
         * first..last.
         */
        @JvmStatic fun formatRegisterRange(value: RegisterListOperand): String {
            val size = value.registers.size
            val sb = StringBuilder(30)

            sb.append("{")

            when (size) {
                0 -> {}

                1 -> sb.append((value.getRegister(0) as Register).format())

                else -> {
                    var last = value.getRegister(size - 1) as Register

                    // a wide register also covers the following one
                    if (last.count() == 2) {
                        val start = last.start
                        val next = start + 1
                        if (start != next) {
                            last = Register.of(next, last.end)
                        }
                    }

                    val first = value.getRegister(0) as Register
                    sb.append(first.format())
                    sb.append("..")
                    sb.append(last.format())
                }
            }

            sb.append("}")

            return sb.toString()
        }

        /**
         * Binary search over the directory, which holds the cumulative end offset of each segment.
         * Searching for pos + 1 maps a byte to the segment whose end reaches it. With segment
         * sizes 3 and 5 the directory is [3, 8]: pos 2 finds value 3 at index 0, and pos 3 looks
         * for 4 and ends with low = 1.
         */
        @JvmStatic fun segmentIndex(byteString: SegmentedByteString, pos: Int): Int {
            val directory = byteString.`getDirectory$okio`()
            val value = pos + 1
            var low = 0
            var high = byteString.`getSegments$okio`().size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val midValue = directory[mid]
                if (midValue < value) {
                    low = mid + 1
                } else if (midValue > value) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            // not found: the insertion point
            return low
        }

        /**
         * The random choice yields "1" to "5", so it never reaches the server default. "0" or an
         * unknown value falls back to the server's defaultTheme. A defaultTheme outside 1..5
         * leaves the green theme.
         */
        @JvmStatic fun applyTheme(context: Context) {
            var themeType = AppPreferences.prefs.getBoolean("useRandomThemeType", false).let { themeStyle -> if(themeStyle) (Random().nextInt(5) + 1).toString() else  AppPreferences.prefs.getString("themeType", "0")!! }
            var themeStyle: Int = when(themeType) {
                "0" -> -1
                "1" -> 0
                "2" -> 1
                "3" -> 2
                "4" -> 3
                "5" -> 4
                else -> -1
            }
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
            context.setTheme(theme)
        }

        /**
         * No elements gives an empty set and one element gives a singleton. Otherwise the result
         * is a LinkedHashSet that keeps first-seen order and collapses duplicates.
         */
        @JvmStatic fun setOfElements(vararg elements: Any): Set<Any> {
            return if (elements.isNotEmpty()) if (elements.size != 1) elements.toCollection(LinkedHashSet(
                Helpers.mapCapacity(elements.size)
            )
            ) else Collections.singleton(
                elements[0]
            ) else setOf()
        }

        /**
         * 设置状态栏和导航栏
         * @param activity 需要设置的 activity
         */
        @JvmStatic fun applyStatusBarStyle(activity: Activity) {
            // Dark mode type 2 forces dark, type 1 forces light, and any other type follows the
            // system configuration.
            val darkModeType = AppPreferences.getDarkModeType()
            val darkModel = darkModeType == 2 || (darkModeType != 1 && activity.getApplicationContext().getResources().getConfiguration().uiMode == 0x21)
            Helpers.prepareStatusBar(activity)
            // isDark is true in light mode, where the bars need dark icons.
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
            // The light status bar is applied only in portrait, and orientation is read from the
            // application context.
            if(FormatUtils.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Helpers.applyLightStatusBar(activity, false)
            } else {
                Helpers.applyLightStatusBar(activity, true)
            }
            var window: Window = activity.getWindow()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                androidx.transition.a_2.p(window)
            }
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
            val darkModel = darkModeType == 2 || (darkModeType != 1 && activity.getApplicationContext().getResources().getConfiguration().uiMode == 0x21)
            Helpers.prepareStatusBar(activity)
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

        /**
         * A missing property, or one unreadable because of a SecurityException, gives
         * defaultValue. A property that is set but not a decimal long, or that lies outside the
         * inclusive range minValue..maxValue, throws rather than falling back.
         */
        @JvmStatic fun getSystemLong(
            defaultValue: Long,
            minValue: Long,
            maxValue: Long,
            property: String?
        ): Long {
            var value: String?
            try {
                value = System.getProperty(property)
            } catch (e: SecurityException) {
                value = null
            }
            if (value != null) {
                checkRadix(10)
                val parsedInt: Long? = value.toLongOrNull()
                if (parsedInt != null) {
                    val parsed = parsedInt.toLong()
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

        /**
         * For example, opt 4 replaces minValue with 1 and opt 8 raises maxValue to Int.MAX_VALUE.
         * The toInt() cannot truncate, because the range check keeps the result within Int bounds.
         */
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

        /**
         * Frames from this class are trimmed from the stack trace so the error points at the
         * caller.
         */
        @JvmStatic fun throwClassCastException(value: Any?, targetTypeName: String?): Nothing {
            val e = ClassCastException((if (value == null) "null" else value.javaClass.getName()) + " cannot be cast to " + targetTypeName)
            Helpers.sanitizeStackTrace(AppUtils::class.java.name, e)
            throw e
        }

        @JvmStatic fun isByte(value: Int): Boolean {
            return value == (value and 0xff)
        }

        @JvmStatic fun Collection<*>?.asMutableCollection(): Collection<*>? {
            // A collection marked as mapped but not mutable is rejected before any cast.
            if (this is MappedMarker && this !is MutableMarker) {
                throwClassCastException(this, "kotlin.collections.MutableCollection")
            }
            return this
        }

        @JvmStatic fun isNibble(value: Int): Boolean {
            return value == (value and 0xf)
        }

        @JvmStatic fun Any?.asMutableList(): List<*>? {
            if (this is MappedMarker && this !is MutableMarker) {
                throwClassCastException(this, "kotlin.collections.MutableList")
            }
            try {
                return this as List<*>?
            } catch (e: ClassCastException) {
                Helpers.sanitizeStackTrace(AppUtils::class.java.name, e)
                throw e
            }
        }

        @JvmStatic fun isUnsignedShort(value: Int): Boolean {
            return value == (value and 0xffff)
        }

        @JvmStatic fun Map<*, *>?.asMutableMap(): Map<*, *>? {
            if (this is MappedMarker) {
                throwClassCastException(this, "kotlin.collections.MutableMap")
            }
            return this
        }

        @Throws(HttpException::class)
        @JvmStatic fun throwIfNotSuccessful(response: Response) {
            if (!response.isSuccessful) {
                val msg = "Error contacting " + response.request.url
                throw HttpException(msg, response.code, response.message)
            }
        }

        /**
         * Null always passes. A non-function, or a function whose arity differs from value, throws
         * ClassCastException.
         */
        @JvmStatic  fun checkFunctionArity(value: Int, obj: Any?) {
            if (obj != null && (obj !is Function<*> || (when (obj) {
                    is FunctionBase<*> -> obj.arity
                    is Function0<*> -> 0
                    is Function1<*, *> -> 1
                    is Function2<*, *, *> -> 2
                    is Function3<*, *, *, *> -> 3
                    is Function4<*, *, *, *, *> -> 4
                    else -> -1
                }) != value)) {
                throwClassCastException(obj, "kotlin.jvm.functions.Function$value")
            }
        }

        @Throws(IOException::class)
        @JvmStatic fun writeText(output: File, text: String?) {
            if(!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
                val bw = BufferedWriter(FileWriter(output))
                try {
                    bw.write(text)
                } finally {
                    bw.close()
                }
            }
        }

        /**
         * A value that fits in 16 bits prints as a sign plus exactly four hex digits; for example,
         * -5 gives "-0005". Anything wider is handed to hexSigned.
         */
        @JvmStatic fun formatSignedHex(instruction: Instruction): String {
            val value = (instruction as Instruction22s).wideValue()

            if (value == value.toShort().toInt()) {
                val digits = CharArray(5)
                var v = value
                if (v < 0) {
                    digits[0] = '-'
                    v = -v
                } else {
                    digits[0] = '+'
                }
                // Fills digits from the right, one nibble per position, behind the sign at index
                // 0.
                for (i in 0..3) {
                    digits[4 - i] = Character.forDigit(v and 0xf, 16)
                    v = v shr 4
                }
                return String(digits)
            } else {
                return FormatUtils.hexSigned(value)
            }
        }

        @JvmStatic fun writeTwoShorts(output: InstructionWriter, low: Short, high: Short) {
            val o = output as InstructionWriterImpl
            o.writeShort(low)
            o.writeShort(high)
        }

        /**
         * Counts bits down to the lowest set bit, so only the high-order bytes are kept. For
         * example, 0x3FF0000000000000 has 52 trailing zeros, giving 12 bits and (12 + 7) shr 3 = 2
         * bytes. The value is shifted right by 48 to 0x3FF0, then written as 0xF0, 0x3F after the
         * header byte.
         */
        @JvmStatic fun writeVarLongTrailing(output: InstructionWriter, flags: Int, value: Long) {
            var size = 64 - java.lang.Long.numberOfTrailingZeros(value)
            if (size == 0) {
                size = 1
            }
            size += 7
            val byteCount = size shr 3
            // keep only the significant high-order bytes
            var v = value shr 64 - byteCount * 8
            val o = output as InstructionWriterImpl
            o.writeByte(flags or ((byteCount - 1) shl 5))

            for (i in byteCount downTo 1) {
                o.writeByte(v.toInt().toByte().toInt())
                v = v shr 8
            }
        }

        /**
         * Values that fit in a Char (0..65535) print with four hex digits; larger ones use eight.
         */
        @JvmStatic fun formatChar(instruction: Instruction): String {
            val value = (instruction as Instruction22s).reference.value()
            return if (value == value.toChar().code) FormatUtils.hex16(value) else FormatUtils.hex32(value)
        }

        @JvmStatic fun checkArgument(value: Boolean) {
            if (!value) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Writes a header byte, then the value's significant low-order bytes, low byte first. The
         * header ORs flags with (byteCount - 1) in bits 5 to 7. For example, 0x1234 has 13
         * significant bits, so (13 + 7) shr 3 = 2 bytes: header is flags or 0x20, then 0x34, 0x12.
         * A negative value has no leading zeros and always takes 8 bytes.
         */
        @JvmStatic fun writeVarLongLeading(output: InstructionWriter, flags: Int, value: Long) {
            var size = 64 - java.lang.Long.numberOfLeadingZeros(value)
            if (size == 0) {
                size = 1
            } // for completely zeroed input
            size += 7
            val byteCount = size shr 3
            var v = value

            val o = output as InstructionWriterImpl
            o.writeByte(flags or ((byteCount - 1) shl 5))

            for (i in byteCount downTo 1) {
                o.writeByte(v.toInt().toByte().toInt())
                v = v shr 8
            }
        }

        @JvmStatic fun checkRadix(radix: Int) {
            require(radix in 2..36) { "radix $radix was not in valid range 2..36" }
        }

        /**
         * Low byte first: low 0x34 with high 0x12 gives 0x1234. A result of 0x8000 or above
         * becomes a negative Short.
         */
        @JvmStatic fun packShort(low: Int, high: Int): Short {
            if (low and 0xff != low) {
                throw IllegalArgumentException("low out of range 0..255")
            }
            if (high and 0xff != high) {
                throw IllegalArgumentException("high out of range 0..255")
            }
            return (low or (high shl 8)).toShort()
        }

        /**
         * A given charset wins, then the unicode flag. Otherwise Cp437 is tried, with the platform
         * default as the last resort.
         */
        @JvmStatic fun decodeBytes(bytes: ByteArray, isUnicode: Boolean, charset: Charset?): String {
            return when {
                charset != null -> String(bytes, charset)
                isUnicode -> String(bytes, ZipConstants.UNICODE_CHARSET)
                else -> try {
                    java.lang.String(bytes, "Cp437").toString()
                } catch (ex: UnsupportedEncodingException) {
                    String(bytes, Charset.defaultCharset())
                }
            }
        }

        /**
         * safeObjects tracks only the arrays on the current recursion path. An array is removed
         * once printed, so the same array appearing twice as siblings prints in full both times.
         * Only a true cycle prints "...". Arrays do not override equals or hashCode, so the map
         * compares them by identity.
         */
        @JvmStatic fun appendDeepToString(sb: StringBuilder, o: Any?, safeObjects: HashMap<Any, Any?>) {
            if (o == null) {
                sb.append("null")
            } else if (!o.javaClass.isArray) {
                // A throwing toString() is reported and replaced by a placeholder, so one bad
                // element does not abort the whole string.
                try {
                    sb.append(o.toString())
                } catch (t: Throwable) {
                    Reporter.report(
                        "SLF4J: Failed toString() invocation on an object of type [" + o.javaClass.name + "]",
                        t
                    )
                    sb.append("[FAILED toString()]")
                }
            } else if (o is BooleanArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is ByteArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i].toInt())
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is CharArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is ShortArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i].toInt())
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is IntArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is LongArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is FloatArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else if (o is DoubleArray) {
                sb.append('[')
                for (i in o.indices) {
                    sb.append(o[i])
                    if (i != o.size - 1) sb.append(", ")
                }
                sb.append(']')
            } else {
                val aO = o as Array<*>
                sb.append('[')
                // guard against self-referencing arrays
                if (!safeObjects.containsKey(aO)) {
                    safeObjects[aO] = null
                    val len = aO.size
                    for (i in 0 until len) {
                        appendDeepToString(sb, aO[i], safeObjects)
                        if (i != len - 1) sb.append(", ")
                    }
                    safeObjects.remove(aO)
                } else {
                    sb.append("...")
                }
                sb.append(']')
            }
        }

        /**
         * Children are deleted before their parent because a directory must be empty to delete. A
         * failed delete is ignored.
         */
        @JvmStatic fun deleteRecursively(file: File) {
            val files = file.listFiles()
            if (files != null) {
                for (sub in files) {
                    deleteRecursively(sub)
                }
            }
            file.delete()
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. For
         * example, 10dp at density 2.75 gives 28.
         */
        @JvmStatic fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }

        @JvmStatic fun isCharEqual(
            char1: Char,
            char2: Char,
            ignoreCase: Boolean
        ): Boolean {
            // Equal chars match even when case is ignored.
            if (char1 == char2) return true
            if (!ignoreCase) return false
            val upper1 = char1.uppercaseChar()
            val upper2 = char2.uppercaseChar()
            if (upper1 == upper2) return true
            // The lowercase check catches letters whose uppercase forms differ but whose lowercase
            // forms agree.
            return upper1.lowercaseChar() == upper2.lowercaseChar()
        }

        @JvmStatic fun findElement(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext.Element? {
            return if (element.key == key) element else null
        }

        /**
         * The bits are packed 32 per int. For example, index 37 is in word 37 shr 5 = 1, bit 37
         * and 31 = 5.
         */
        @JvmStatic fun isBitSet(index: Int, ints: IntArray): Boolean {
            return ints[index shr 5] and (1 shl (index and 0x1f)) != 0
        }

        /**
         * fileName is checked by the first exact lookup, which throws on a null or blank name, so
         * the later !! is only reached with text.
         */
        @Throws(ZipException::class)
        @JvmStatic fun findFileHeader(zipModel: ZipModel?, fileName: String?): FileHeader? {
            var returnFileHeader = findFileHeaderExact(zipModel, fileName)

            if (returnFileHeader == null) {
                // could be a file with "\" as path separators, try again with "/"
                val normalizedName = fileName!!.replace("\\\\".toRegex(), "/")
                returnFileHeader = findFileHeaderExact(zipModel, normalizedName)

                if (returnFileHeader == null) {
                    // check with reverse file separators
                    returnFileHeader = findFileHeaderExact(
                        zipModel,
                        normalizedName.replace("/".toRegex(), "\\\\")
                    )
                }
            }
            return returnFileHeader
        }

        @Throws(ZipException::class)
        @JvmStatic fun findFileHeaderExact(zipModel: ZipModel?, fileName: String?): FileHeader? {
            if (zipModel == null) {
                throw ZipException("zip model is null, cannot determine file header with exact match for fileName: $fileName")
            }

            if (!Helpers.hasText(fileName)) {
                throw ZipException("file name is null, cannot determine file header with exact match for fileName: $fileName")
            }

            val centralDirectory =
                zipModel.centralDirectory ?: throw ZipException("central directory is null, cannot determine file header with exact match for fileName: $fileName")

            val fileHeaders =
                centralDirectory.fileHeaders ?: throw ZipException("file Headers are null, cannot determine file header with exact match for fileName: $fileName")

            if (fileHeaders.size == 0) {
                return null
            }

            for (fileHeader in fileHeaders) {
                val curFile = fileHeader.fileName
                if (Helpers.hasText(curFile) && fileName == curFile) {
                    return fileHeader
                }
            }

            return null
        }

        @JvmStatic fun mixHexColors(color1: String, color2: String): String {//十六进制颜色值相加再除2得出中间颜色
            if(color1.contains("#") && color2.contains("#") && color1.length == color2.length && color2.length == 7){
                val color1A = color1.replace("#", "")
                val color2A = color2.replace("#", "")
                val sb = StringBuffer("#")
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
                throw RuntimeException(e)
            }
        }

        /**
         * A missing resource gives the id as a decimal string instead of throwing.
         */
        @JvmStatic fun getResourceStringOrDefault(resId: Int) : String {
            return try {
                FormatUtils.getAppContext().getString(resId)
            } catch(e: Resources.NotFoundException) {
                e.printStackTrace()
                resId.toString()
            }
        }

        /**
         * Initialising with a null KeyStore loads the platform's default trust store.
         */
        @JvmStatic fun createTrustManagers() : Array<TrustManager> {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            return factory.trustManagers
        }

        /**
         * If the context's handler throws something other than the exception it was given, the
         * original is attached as suppressed to a wrapper. The wrapper then goes to the default
         * handling. If the handler rethrows the same exception, that exception is passed on
         * unchanged.
         */
        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
            try {
                val handler = context[CoroutineExceptionHandler]
                if (handler != null) {
                    handler.handleException(context, exception)
                    return
                }
            } catch (t: Throwable) {
                var reported = exception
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
