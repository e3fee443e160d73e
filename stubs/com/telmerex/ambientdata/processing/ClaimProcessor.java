package com.telmerex.ambientdata.processing;

import com.telmerex.ambientdata.AmbientDataException;
import com.telmerex.ambientdata.claimstore.ClaimStore;

/**
 * Stand-in for the framework's claim processor, which the framework calls on each request with
 * the request's claim store.
 */
public interface ClaimProcessor {

    void onSessionStart(ClaimStore claimStore) throws AmbientDataException;

    void onRequestStart(ClaimStore claimStore) throws AmbientDataException;

    void onRequestEnd(ClaimStore claimStore) throws AmbientDataException;
}
