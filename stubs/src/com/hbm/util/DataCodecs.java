// Stand-in for the host mod (com.hbm): com.hbm.util.DataCodecs, written from the addon's callers.
package com.hbm.util;

import com.mojang.serialization.Codec;

public final class DataCodecs {
    /** A long, also read from any number. */
    public static final Codec<Long> LONG = Codec.LONG;

    private DataCodecs() {
    }
}
