package com.telmerex.ambientdata.processing;

/**
 * Stand-in for the framework's scope of a claim value, which a claim may be put with.
 */
public enum ClaimValueScope {
}
