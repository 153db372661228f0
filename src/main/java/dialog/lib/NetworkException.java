package dialog.lib;

import java.io.IOException;

/**
 * A failure of the payment library's network or service data, with its error code: negative codes
 * are the library's own (-2 no data connection, -72 airplane mode...), positive ones come from the
 * server. A fatal failure is not retried; a corrupted one means the service XML can't be used.
 */
public class NetworkException extends IOException {
    private final boolean fatal;
    private final int errorCode;
    private final boolean xmlCorrupted;

    public NetworkException(boolean fatal, int errorCode, String reason) {
        // Without the flag, a failure counts as corrupted XML.
        this(fatal, errorCode, reason, true);
    }

    public NetworkException(boolean fatal, int errorCode, String reason, boolean xmlCorrupted) {
        super(reason);
        this.fatal = fatal;
        this.errorCode = errorCode;
        this.xmlCorrupted = xmlCorrupted;
    }

    public boolean isFatal() {
        return fatal;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The reason is stored as the exception message.
     */
    public String getReason() {
        return getMessage();
    }

    public boolean isXmlCorrupted() {
        return xmlCorrupted;
    }
}
