package app.core;

import app.util.CryptoUtils;

import bytes.ByteSlice;
import constants.TextConstant;
import output.OutputBuffer;

public final class StringItem extends MathUtils {

    public final TextConstant stringValue;

    public StringItem(TextConstant stringValue) {
        // Size is the ULEB128 length field, the UTF-8 bytes and one terminating zero. For "abc": 1
        // + 3 + 1 = 5.
        super(1,
                CryptoUtils.uleb128Size(stringValue.value.length())
                        + stringValue.utf8Bytes.size + 1);

        this.stringValue = stringValue;
    }

    @Override
    public final ItemKind getItemType(){
        return ItemKind.TYPE_STRING_DATA_ITEM;
    }

    @Override
    public final int compareTo(MathUtils other) {
        StringItem that = (StringItem) other;
        return this.stringValue.compareValue(that.stringValue);
    }

    /**
     * Layout is the length, the raw UTF-8 bytes, then 0x00. The length field counts value.length()
     * units, not bytes.
     */
    @Override
    public final void encode(FileContext result, OutputBuffer out){
        ByteSlice utf8EncodedString = this.stringValue.utf8Bytes;
        int utf16Length = this.stringValue.value.length();

        if (out.annotates()) {
            out.annotate(CryptoUtils.uleb128Size(utf16Length), "utf16_size: ".concat(CryptoUtils.toHex(utf16Length)));
            out.annotate(utf8EncodedString.size + 0x01, stringValue.describe());
        }

        out.writeUleb128(utf16Length);  // Write the number of UTF-16 code units for the decoder.
        int size = utf8EncodedString.size;
        int offset = out.cursor;
        int end = size + offset;
        // A growable buffer expands; a fixed one throws if the bytes would run past its end.
        if (out.growable) {
            out.ensureCapacity(end);
        } else if (end > out.buffer.length) {
            OutputBuffer.throwBounds();
            throw null;
        }
        byte[] buffer = out.buffer;
        int available = buffer.length - offset;
        int byteCount = utf8EncodedString.size;
        if (available < byteCount) {
            throw new IndexOutOfBoundsException("(out.length - offset) < size()");
        }
        System.arraycopy(utf8EncodedString.data, utf8EncodedString.start, buffer, offset, byteCount);
        // The cursor moves past the bytes before the terminator is appended.
        out.cursor = end;
        out.writeByte(0x00);
    }

    @Override
    public final void writeTo(FileContext output){ }
}
