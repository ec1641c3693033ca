package archive;

import java.io.IOException;

/**
 * Any ArchiveError can be carried, not only a wrong password. Constructors without an explicit
 * type set UNKNOWN, so getType returns null only if null is passed in.
 */
public final class WrongPasswordException extends IOException {

    private static final long serialVersionUID = 1;
    private ArchiveError type;

    /**
     * Creates an exception with the given message.
     */
    public WrongPasswordException(final String msg) {
        super(msg);
        this.type = ArchiveError.UNKNOWN;
    }

    /**
     * Creates an exception with cause and no message
     */
    public WrongPasswordException(final Exception cause) {
        super(cause);
        this.type = ArchiveError.UNKNOWN;
    }

    /**
     * Creates an exception with cause and message
     */
    public WrongPasswordException(final String msg, final Exception cause) {
        super(msg, cause);
        this.type = ArchiveError.UNKNOWN;
    }

    public WrongPasswordException(String msg, ArchiveError e) {
        super(msg);
        this.type = e;

    }

    public WrongPasswordException(String msg, Throwable e, ArchiveError type) {
        super(msg, e);
        this.type = type;
    }

    public ArchiveError getType() {
        return type;
    }
}
