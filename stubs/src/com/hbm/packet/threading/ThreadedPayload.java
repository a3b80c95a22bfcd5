// Stand-in for the host mod (com.hbm): com.hbm.packet.threading.ThreadedPayload, written from the addon's callers.
package com.hbm.packet.threading;

public class ThreadedPayload {
}
