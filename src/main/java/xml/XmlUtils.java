package xml;

/**
 * The WebDAV XML helpers: the properties kept from a multistatus reply, and the serializer that
 * writes PROPFIND bodies and reads multistatus replies.
 */
public final class XmlUtils {
    /**
     * The DAV: properties that XmlMapper keeps of each response besides its resourcetype.
     */
    public static final String[] KEYS = {"getcontentlength", "getlastmodified", "getcontenttype", "displayname"};

    /**
     * Every call returns the same XmlMapper, which keeps no per-call state.
     */
    public static XmlMapper getSerializer() {
        return XmlMapper.getInstance();
    }
}
