// Stand-in for CC: Tweaked (its Fabric API): dan200.computercraft.api.peripheral.PeripheralLookup, written from the host's callers.
package dan200.computercraft.api.peripheral;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/**
 * Where a computer finds the peripheral of the block beside it: it asks this lookup at that block, with the
 * side of the block that faces the computer.
 */
public final class PeripheralLookup {
    private static final BlockApiLookup<IPeripheral, Direction> LOOKUP =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("computercraft", "peripheral"), IPeripheral.class, Direction.class);

    private PeripheralLookup() {
    }

    public static BlockApiLookup<IPeripheral, Direction> get() {
        return LOOKUP;
    }
}
