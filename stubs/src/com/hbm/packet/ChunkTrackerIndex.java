// Stand-in for the host mod (com.hbm): com.hbm.packet.ChunkTrackerIndex, written from the addon's callers.
package com.hbm.packet;

public class ChunkTrackerIndex {
}
