package com.telmerex.ambientdata;

import com.telmerex.ambientdata.claimstore.ClaimStore;

/**
 * Stand-in for the ambient data framework's context: the claim store of the request that the
 * current thread serves.
 */
public final class AmbientDataContext {

    private static final ThreadLocal<ClaimStore> CURRENT = new ThreadLocal<ClaimStore>();

    private AmbientDataContext() {}

    /**
     * @return the claim store of the current request, or null outside a request
     */
    public static ClaimStore getCurrentClaimStore() {
        return CURRENT.get();
    }

    /**
     * Makes the store current for this thread; null clears it.
     */
    public static void setCurrentClaimStore(ClaimStore claimStore) {
        CURRENT.set(claimStore);
    }
}
