package com.telmerex.storage.persistence.session;

/**
 * Stand-in for the framework's states of a preview session item.
 */
public enum SessionItemState {
    /** The item's content is written where its file path says. */
    LOADED(1);

    private final int intValue;

    SessionItemState(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
