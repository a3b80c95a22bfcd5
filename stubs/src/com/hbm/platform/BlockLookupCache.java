// Stand-in for the host mod (com.hbm): com.hbm.platform.BlockLookupCache, written from the addon's callers.
package com.hbm.platform;

public class BlockLookupCache<T> {
}
