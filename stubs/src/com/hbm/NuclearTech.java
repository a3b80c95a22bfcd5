// Stand-in for the host mod (com.hbm): com.hbm.NuclearTech, written from the addon's callers.
package com.hbm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The host mod. */
public final class NuclearTech {
    public static final Logger LOGGER = LoggerFactory.getLogger("hbm");

    private NuclearTech() {
    }
}
