package com.telmerex.preview.web.ambient;

import com.telmerex.ambientdata.claimstore.ClaimStore;
import com.telmerex.ambientdata.claimstore.providers.ClaimStoreProvider;

/**
 * Claim Store provider to allow for normal footprint collection as well as the capability to 
 * overwrite claim values using PreviewClaimStore.
 * 
 */
public class PreviewClaimStoreProvider implements ClaimStoreProvider {

	/**
	 * @see ClaimStoreProvider#newClaimStore()
	 */
	public ClaimStore newClaimStore() {
		return new PreviewClaimStore();
	}

}
