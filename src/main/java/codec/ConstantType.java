/*
 * Enumerates the reference and offset kinds a constant may denote, plus the UNKNOWN, NONE and
 * VARIES markers.
 */
package codec;

public enum ConstantType {
    UNKNOWN,
    NONE,
    VARIES,
    TYPE_REF,
    STRING_REF,
    METHOD_REF,
    FIELD_REF,
    METHOD_AND_PROTO_REF,
    CALL_SITE_REF,
    INLINE_METHOD,
    VTABLE_OFFSET,
    FIELD_OFFSET,
    METHOD_HANDLE_REF,
    PROTO_REF
}
