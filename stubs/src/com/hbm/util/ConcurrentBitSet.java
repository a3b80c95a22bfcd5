// Stand-in for the host mod (com.hbm): com.hbm.util.ConcurrentBitSet, written from the addon's callers.
package com.hbm.util;

public class ConcurrentBitSet {
}
