/*
 * Holds, unchanged after construction, the string resource id the user is shown for a failed
 * request and the free-text details written to the log.
 */
package de.mirorix.community;

/**
 * A failed community request as the user is told of it (a message resource) and as it is logged
 * (the details of the error).
 */
public class ErrorMessage {

    private final int messageId;

    private final String details;

    public ErrorMessage(final int messageId, final String details) {
        this.messageId = messageId;
        this.details = details;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getDetails() {
        return details;
    }
}
