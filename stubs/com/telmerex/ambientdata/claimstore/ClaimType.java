package com.telmerex.ambientdata.claimstore;

/**
 * Stand-in for the framework's claim type, which a claim may be put with; the stand-in keeps no
 * type.
 */
public enum ClaimType {
}
