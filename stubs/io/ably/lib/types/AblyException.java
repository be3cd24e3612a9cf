// Stand-in for the Ably client's exception and the error it carries.
package io.ably.lib.types;

public class AblyException extends Exception {
    public final ErrorInfo errorInfo;

    public AblyException(String message) {
        super(message);
        errorInfo = new ErrorInfo();
        errorInfo.message = message;
    }

    public static class ErrorInfo {
        public String message;
    }
}
