// Stand-in for the host mod (com.hbm): com.hbm.interfaces.LookOverlayProvider, written from the addon's callers.
package com.hbm.interfaces;

public interface LookOverlayProvider {
}
