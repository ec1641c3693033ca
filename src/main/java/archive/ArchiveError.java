/*
 * Lists the kinds of archive failure; exceptions built without a kind default to UNKNOWN.
 */
package archive;

public enum ArchiveError {
    WRONG_PASSWORD,
    TASK_CANCELLED_EXCEPTION,
    CHECKSUM_MISMATCH,
    UNKNOWN_COMPRESSION_METHOD,
    FILE_NOT_FOUND,
    UNSUPPORTED_ENCRYPTION,
    UNKNOWN
}
