// Stand-in for Minecraft: net.minecraft.world.level.material.FluidState, written from the addon's callers.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a fluid; every call asks the fluid, passing this state. */
public final class FluidState extends StateHolder<Fluid, FluidState> {
    public static final int AMOUNT_FULL = 8;

    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isEmpty() {
        return owner == Fluids.EMPTY;
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return owner.getHeight(this, level, pos);
    }

    /** The fluid's shape: none when empty, else a box up to its height. */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        // The box always stops at the fluid's own height, because getHeight here ignores the block
        // above, where Minecraft makes the column full height when the same fluid lies above.
        return isEmpty() ? Shapes.empty() : Shapes.box(0.0, 0.0, 0.0, 1.0, getHeight(level, pos), 1.0);
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }

    public float getExplosionResistance() {
        return owner.getExplosionResistance();
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier) {
        owner.entityInside(level, pos, entity, effectApplier);
    }
}
