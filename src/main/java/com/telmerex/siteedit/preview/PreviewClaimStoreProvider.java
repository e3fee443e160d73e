/*
 * Re-exposes the ambient preview claim store provider under this package, unchanged.
 */
package com.telmerex.siteedit.preview;

public class PreviewClaimStoreProvider extends com.telmerex.preview.web.ambient.PreviewClaimStoreProvider {
}
