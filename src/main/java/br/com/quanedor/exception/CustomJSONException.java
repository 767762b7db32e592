/*
 * Carries an error the server answered with: its status code beside the message that Exception
 * already holds.
 */
package br.com.quanedor.exception;

/**
 * An error the server answered with: its status code and its message (mensagemRetorno). Either may be null.
 */
public class CustomJSONException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set only in the constructor and never changed.
     */
    private final String errorCode;

    public CustomJSONException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
