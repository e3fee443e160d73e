package com.telmerex.ambientdata.claimstore;

import com.telmerex.ambientdata.processing.ClaimValueScope;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the framework's claim store: the claims of one visitor's session, by URI. A claim
 * may hold null. A claim that is read-only, or was put write-once, can't be put again.
 */
public class ClaimStore {

    protected Map<URI, Object> claimValues;
    protected Set<URI> readOnly;
    protected Set<URI> immutable;
    protected Map<URI, ClaimValueScope> adHocClaimScopes;

    public ClaimStore() {
        this(new HashMap<URI, Object>(), new HashSet<URI>());
    }

    protected ClaimStore(Map<URI, Object> claimValues, Set<URI> readOnly) {
        this(claimValues, readOnly, new HashSet<URI>());
    }

    protected ClaimStore(Map<URI, Object> claimValues, Set<URI> readOnly, Set<URI> immutable) {
        this(claimValues, readOnly, immutable, new HashMap<URI, ClaimValueScope>());
    }

    protected ClaimStore(Map<URI, Object> claimValues, Set<URI> readOnly, Set<URI> immutable,
            Map<URI, ClaimValueScope> adHocClaimScopes) {
        this.claimValues = claimValues;
        this.readOnly = readOnly;
        this.immutable = immutable;
        this.adHocClaimScopes = adHocClaimScopes;
    }

    public void put(URI uri, Object claimValue) {
        store(uri, claimValue, false);
    }

    public void put(URI uri, Object claimValue, boolean writeOnce) {
        store(uri, claimValue, writeOnce);
    }

    public void put(URI uri, Object claimValue, ClaimType claimType) {
        store(uri, claimValue, false);
    }

    public void put(URI uri, Object claimValue, ClaimValueScope claimScope) {
        store(uri, claimValue, false);
    }

    public void put(URI uri, Object claimValue, ClaimType claimType, ClaimValueScope claimScope) {
        store(uri, claimValue, false);
    }

    private void store(URI uri, Object claimValue, boolean writeOnce) {
        if (readOnly.contains(uri) || immutable.contains(uri)) {
            throw new IllegalStateException("The claim " + uri + " can't be changed");
        }
        claimValues.put(uri, claimValue);
        if (writeOnce) {
            immutable.add(uri);
        }
    }

    public Object get(URI uri) {
        return claimValues.get(uri);
    }

    public <T> T get(URI uri, Class<T> clazz) {
        return clazz.cast(claimValues.get(uri));
    }

    /**
     * @return whether the claim has a value, as get gives it
     */
    public boolean contains(URI uri) {
        return get(uri) != null;
    }

    public Map<URI, Object> getAll() {
        return Collections.unmodifiableMap(new HashMap<URI, Object>(claimValues));
    }

    public ClaimStore clone() {
        return new ClaimStore(new HashMap<URI, Object>(claimValues), new HashSet<URI>(readOnly),
                new HashSet<URI>(immutable), new HashMap<URI, ClaimValueScope>(adHocClaimScopes));
    }
}
