// Stand-in for Minecraft: net.minecraft.world.entity.item.FallingBlockEntity, written from the addon's callers.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block that falls with gravity 0.04 per tick. It lands when the block below it is not air: a
 * {@link FallingBlock} then decides through its land method; any other block is placed where the
 * entity is if that spot is air, else dropped as an item (when dropItem is set). It gives up after
 * 600 ticks.
 */
public class FallingBlockEntity extends Entity {
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    public boolean cancelDrop;
    public boolean blocksBuilding;
    private BlockPos startPos = BlockPos.ZERO;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the block at the position into a falling entity and removes the block. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.blocksBuilding = true;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.setOldPosAndRot();
        entity.setStartPos(entity.blockPosition());
        // Always leaves air; Minecraft's fall leaves the block's fluid, such as the water of a
        // waterlogged block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public void setStartPos(BlockPos pos) {
        startPos = pos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        double fall = getDeltaMovement().y;
        // It lands on the top of what it would fall into, as that block collides (a partial
        // block's top lies inside its own cell; a block without collision is fallen through).
        double next = getY() + Math.min(fall, 0.0) - 0.01;
        BlockPos below = BlockPos.containing(getX(), next, getZ());
        VoxelShape shape = level().getBlockState(below).getCollisionShape(level(), below);
        double top = below.getY() + shape.max(Direction.Axis.Y);
        if (fall < 0.0 && !shape.isEmpty() && next <= top) {
            setPos(getX(), top, getZ());
            setDeltaMovement(0.0, 0.0, 0.0);
            setOnGround(true);
            if (level() instanceof ServerLevel server)
                land(server);
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        // Only the 600-tick limit here; Minecraft also drops the block after 100 ticks when it is
        // outside the build height.
        if (!level().isClientSide() && time > 600) {
            dropAsItem((ServerLevel) level());
            discard();
        }
    }

    private void land(ServerLevel level) {
        if (blockState.getBlock() instanceof FallingBlock falling) {
            falling.land(this, level);
            return;
        }
        discard();
        BlockPos pos = blockPosition();
        // Places only into air; Minecraft also places into a replaceable block where the state can
        // survive.
        if (!cancelDrop && level.getBlockState(pos).isAir())
            level.setBlock(pos, blockState, Block.UPDATE_ALL);
        else
            dropAsItem(level);
    }

    private void dropAsItem(ServerLevel level) {
        if (dropItem && !cancelDrop)
            spawnAtLocation(level, new ItemStack(blockState.getBlock()));
    }

    /** Tells a falling block that its fall ended without placing it. */
    public void callOnBrokenAfterFall(Block block, BlockPos pos) {
        if (block instanceof FallingBlock falling)
            falling.onBrokenAfterFall(level(), pos, this);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Fewer keys than Minecraft, which also saves hurt-entity settings and block-entity data.
        output.store("BlockState", BlockState.CODEC, blockState);
        output.putInt("Time", time);
        output.putBoolean("DropItem", dropItem);
        output.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        blockState = input.read("BlockState", BlockState.CODEC).orElse(Blocks.AIR.defaultBlockState());
        time = input.getIntOr("Time", 0);
        dropItem = input.getBooleanOr("DropItem", true);
        cancelDrop = input.getBooleanOr("CancelDrop", false);
    }
}
