// Stand-in for the host mod (com.hbm): com.hbm.capability.ResolvedCapCache, written from the addon's callers.
package com.hbm.capability;

public class ResolvedCapCache {
}
