// Stand-in for Minecraft: net.minecraft.world.level.block.piston.MovingPistonBlock, written from the addon's callers.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plain Block with no block entity here, unlike vanilla's moving piston.
 */
public class MovingPistonBlock extends Block {
    public MovingPistonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
