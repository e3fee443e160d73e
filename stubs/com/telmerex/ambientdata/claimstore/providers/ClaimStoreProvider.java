package com.telmerex.ambientdata.claimstore.providers;

import com.telmerex.ambientdata.claimstore.ClaimStore;

/**
 * Stand-in for the framework's claim store provider, which makes a session's claim store.
 */
public interface ClaimStoreProvider {

    ClaimStore newClaimStore();
}
