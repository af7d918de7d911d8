// Stand-in for the IronSource mediation SDK (not served by any registry here): an error with a code and a
// message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
