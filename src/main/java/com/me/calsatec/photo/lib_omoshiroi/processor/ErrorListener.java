package com.me.calsatec.photo.lib_omoshiroi.processor;

/**
 * Interface definition for a callback to be invoked when an {@link Exception} occurs.
 */
public interface ErrorListener {

    /**
     * Receives the exception that ended the failed operation.
     */
    void onError(Exception e);

}
