package com.valvalia.pm.summaryservice.exception;

/**
 * SummaryServiceException extends from UserMessageException, Service Component throws , or access to
 * resources throws this exception, SummaryService classes would propagate this exception to another
 * module if needed.
 * 
 */
public class SummaryServiceException extends UserMessageException {

    private static final long serialVersionUID = 1L;

    public SummaryServiceException() {
        super();
        // Every constructor forces the ant error flag to true, overriding the false default in
        // UserMessageException.
        setAntError(true);
    }

    public SummaryServiceException(String msg) {
        super(msg);
        setAntError(true);
    }

    public SummaryServiceException(String msg, Throwable cause) {
        super(msg, cause);
        setAntError(true);

        // Runs after super, so a wrapped SummaryServiceException hands its localisation key and
        // parameters up to this exception.
        initFromCause(cause);
    }

    public SummaryServiceException(Throwable cause) {
        super(cause);
        setAntError(true);

        initFromCause(cause);
    }

    private void initFromCause(Throwable cause) {
        // Any other kind of cause, or null, leaves the key and parameters null.
        if (cause != null && cause instanceof SummaryServiceException) {
            SummaryServiceException ssexp = (SummaryServiceException) cause;
            this.setLocalisedMessageKey(ssexp.getLocalisedMessageKey());
            // The parameter array is shared with the cause, not copied.
            this.setLocalisedMessageParams(ssexp.getLocalisedMessageParams());
        }
    }
}
