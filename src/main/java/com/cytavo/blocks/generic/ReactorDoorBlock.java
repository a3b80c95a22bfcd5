package com.cytavo.blocks.generic;

import com.hbm.blocks.generic.GenericDoorBlock;
import com.hbm.interfaces.ToolType;
import com.cytavo.blockentity.ReactorDoorBlockEntity;
import com.cytavo.client.render.ReactorDoor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * {@link GenericDoorBlock} using the {@link ReactorDoor} model, paintable with a block held in
 * the offhand.
 */
public class ReactorDoorBlock extends GenericDoorBlock {
    public ReactorDoorBlock(BlockBehaviour.Properties properties) {
        super(properties, ReactorDoor.KIND, true);
    }
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorDoorBlockEntity(pos, state);
    }

    /**
     * Sneaking with a screwdriver paints the clicked row of the door with the offhand block;
     * without a paintable offhand block the default tool handling applies.
     */
    @Override
    public boolean onToolUse(Level level, Player player, BlockPos pos, @Nullable Direction side, Vec3 hit, ToolType tool) {
        // Other tools, or no sneaking, return false and leave the use unhandled here.
        if (tool != ToolType.SCREWDRIVER || !player.isShiftKeyDown()) return false;
        if (!(level.getBlockEntity(pos) instanceof ReactorDoorBlockEntity door)) return false;
        BlockState paint = paint(player.getOffhandItem());
        // Without a paintable offhand block the screwdriver acts as on any generic door.
        if (paint == null) return super.onToolUse(level, player, pos, side, hit, tool);
        // Paint changes only on the server, but both sides return true so the use counts as
        // handled.
        if (!level.isClientSide()) door.paint(frontRow(pos, side, hit, door.getFacing()), paint);
        return true;
    }

    /** The offhand block's state if it renders as a plain model, otherwise null. */
    static @Nullable BlockState paint(ItemStack held) {
        if (!(held.getItem() instanceof BlockItem item)) return null;
        // Block state properties stored on the item are applied over the default state; with none
        // the default state is used.
        BlockState state = held.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY)
                .apply(item.getBlock().defaultBlockState());
        // Only blocks drawn as a plain model qualify; invisible or block-entity-rendered blocks
        // are rejected.
        return state.getRenderShape() == RenderShape.MODEL ? state : null;
    }

    /**
     * Whether the click lands on the front row of the door: the hit point is nudged into the
     * clicked block and compared with the core along the facing.
     */
    static boolean frontRow(BlockPos core, @Nullable Direction side, Vec3 hit, Direction facing) {
        // Moving the hit point 1.0E-4 against the side's normal pulls it off the face into the
        // clicked block; a hit at x 5.0 on an east face gives 4.9999, block x 4. With no side the
        // core itself counts.
        BlockPos clicked = side == null ? core : BlockPos.containing(
                hit.x - side.getStepX() * 1.0E-4,
                hit.y - side.getStepY() * 1.0E-4,
                hit.z - side.getStepZ() * 1.0E-4);
        // The offset is projected onto the facing, ignoring height; zero counts as front. Facing
        // south, a click one block south of the core gives 1 (front), one block north gives -1
        // (back).
        return (clicked.getX() - core.getX()) * facing.getStepX()
                + (clicked.getZ() - core.getZ()) * facing.getStepZ()
                >= 0;
    }

}
