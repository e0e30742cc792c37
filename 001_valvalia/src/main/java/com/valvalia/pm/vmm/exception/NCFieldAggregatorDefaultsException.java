package com.valvalia.pm.vmm.exception;

/**
 * Raised when the NC field aggregator defaults are malformed or match no field.
 */
public class NCFieldAggregatorDefaultsException extends VMMException {

    /**
     * Carries only a message; no cause exception is kept.
     */
    public NCFieldAggregatorDefaultsException(String msg) {
        super(msg);
    }
}
