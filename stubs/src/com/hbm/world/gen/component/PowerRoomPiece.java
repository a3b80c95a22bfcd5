// Stand-in for the host mod (com.hbm): com.hbm.world.gen.component.PowerRoomPiece, written from the addon's callers.
package com.hbm.world.gen.component;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** The power room of the host's bunker. */
public class PowerRoomPiece extends NtmComponentPiece {
    public PowerRoomPiece(BlockPos origin) {
        super(Identifier.parse("hbm:bunker/power_room"), origin);
    }
}
