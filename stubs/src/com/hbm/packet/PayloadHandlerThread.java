// Stand-in for the host mod (com.hbm): com.hbm.packet.PayloadHandlerThread, written from the addon's callers.
package com.hbm.packet;

/** Where a payload handler runs; in the stand-in the handler runs at once on the sending thread. */
public enum PayloadHandlerThread {
    MAIN
}
