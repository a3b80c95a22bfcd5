// Stand-in for Minecraft: net.minecraft.world.level.block.FireBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Fire; keeps per-block ignite and burn odds (set for the flammable vanilla blocks in {@link Blocks}). */
public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    private final Map<Block, Integer> igniteOdds = new IdentityHashMap<>();
    private final Map<Block, Integer> burnOdds = new IdentityHashMap<>();

    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only AGE is defined; Minecraft's fire also has NORTH, EAST, SOUTH, WEST and UP side
        // properties.
        builder.add(AGE);
    }

    public void setFlammable(Block block, int ignite, int burn) {
        igniteOdds.put(block, ignite);
        burnOdds.put(block, burn);
    }

    /** How readily the block burns away; 0 for blocks that don't burn. */
    public int getBurnOdds(BlockState state) {
        // Waterlogged blocks aren't special-cased here; Minecraft gives 0 for them.
        return burnOdds.getOrDefault(state.getBlock(), 0);
    }

    /** How readily the block catches fire; 0 for blocks that don't burn. */
    public int getIgniteOdds(BlockState state) {
        return igniteOdds.getOrDefault(state.getBlock(), 0);
    }
}
