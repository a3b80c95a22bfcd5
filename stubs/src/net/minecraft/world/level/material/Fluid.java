// Stand-in for Minecraft: net.minecraft.world.level.material.Fluid, written from the addon's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * A fluid type. Its states are made in the constructor from the properties that
 * createFluidStateDefinition adds. The hooks have plain defaults; fluids don't spread here.
 */
public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;
    private FluidType defaultFluidType;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public Item getBucket() {
        return Items.AIR;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    /**
     * isSource, getAmount, getOwnHeight, getTickDelay, getExplosionResistance and
     * createLegacyBlock have fixed bodies in this stub (false, 0, amount/9, 5, 0 and air), where
     * Minecraft declares them abstract.
     */
    public boolean isSource(FluidState state) {
        return false;
    }

    /** The amount in eighths: 8 for a full block, 0 for none. */
    public int getAmount(FluidState state) {
        return 0;
    }

    /** The surface height in the block, from the amount (a full block is 8/9 high). */
    public float getOwnHeight(FluidState state) {
        return state.getAmount() / 9.0F;
    }

    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        return getOwnHeight(state);
    }

    public int getTickDelay(LevelReader level) {
        return 5;
    }

    protected float getExplosionResistance() {
        return 0.0F;
    }

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction direction) {
        return true;
    }

    public void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
    }

    protected void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier) {
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    /** NeoForge's fluid type of this fluid; by default one with NeoForge's default properties. */
    public FluidType getFluidType() {
        // Every fluid here gets a plain default type on its first call, water and lava included,
        // unlike NeoForge, which gives the vanilla fluids their own types and throws for a mod
        // fluid that doesn't override this.
        FluidType type = defaultFluidType;
        if (type == null)
            defaultFluidType = type = new FluidType(FluidType.Properties.create());
        return type;
    }
}
