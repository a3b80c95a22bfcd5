package com.cytavo.client.gui;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.items.ModItems;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.ControlProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The "ccp compatible" tag. While the multi detonator is in hand, if the block under the cursor
 * belongs to — or is — something with an active control endpoint, draw a short line below the
 * crosshair. Skipped for Control Panels.
 */
public final class CursedControlHud {
    private CursedControlHud() {}

    public static void extract(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;
        // Only with the multi detonator in the main hand. An off-hand detonator shows nothing.
        if (!client.player.getMainHandItem().is((Item) ModItems.DETONATOR_MULTI.get())) return;
        if (!(client.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;

        BlockPos hovered = hit.getBlockPos();
        // Only look at loaded chunks.
        BlockState state = ChunkUtil.blockStateIfLoaded(client.level, hovered);
        // Null for an unloaded chunk. No lookup touches it.
        if (state == null) return;
        // Null when the block is not part of a multiblock, and then the hovered block itself is
        // checked.
        BlockPos owner = MultiblockSurface.coreOfAny(client.level, hovered, state);
        BlockEntity entity = ChunkUtil.blockEntityIfLoaded(client.level, owner == null ? hovered : owner);
        // Needs an active endpoint, not just the interface. Control Panels never get the tag.
        if (!(entity instanceof ControlProvider controllable) || !controllable.controlEndpointActive()
                || entity instanceof ControlPanelBlockEntity) return;

        // Centred horizontally, a third of the way down the screen.
        Component tag = Component.translatable("gui.cytavo.ccp_compatible");
        graphics.pose().pushMatrix();
        // A sixth times two is a third. At a GUI height of 240 the tag sits at y 80.
        graphics.pose().translate(graphics.guiWidth() / 2f - client.font.width(tag) / 2f,
                graphics.guiHeight() / 6f * 2f);
        graphics.text(client.font, tag, 0, 0, 0xFF55FF55, true);
        graphics.pose().popMatrix();
    }
}
