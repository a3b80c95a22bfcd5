package com.cytavo.blocks.generic;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcAiming;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.MiningParticlesPayload;
import com.cytavo.sound.CursedSounds;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sparks and smoke while a metal tool breaks a block in the {@code mining_sparks} tag. Unlit oily
 * coal may also flare up and set itself alight.
 */
public final class OilyCoalMining {
    /** Blocks that make sparks when broken with a metal tool. */
    public static final TagKey<Block> SPARK_BLOCKS =
            TagKey.create(Registries.BLOCK, Identifier.parse("cytavo:mining_sparks"));

    private OilyCoalMining() {}

    /** Registers the particle payload sent to clients. */
    public static void register() {
        MiningParticlesPayload.register();
    }

    /** True for digging tools that are not limited to the wooden tier. */
    public static boolean metalTool(ItemStack stack) {
        // An item with no tool component, such as an empty hand, never counts as a metal tool.
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        boolean digger = false;
        for (Tool.Rule rule : tool.rules()) {
            // A rule that lists blocks directly instead of by tag unwraps to null and matches none
            // of the tags below.
            TagKey<Block> tag = rule.blocks().unwrapKey().orElse(null);
            // A wooden-tier rule that denies drops marks a non-metal tool
            if (BlockTags.INCORRECT_FOR_WOODEN_TOOL.equals(tag) && !rule.correctForDrops().orElse(true))
                return false;
            // The wooden-tier deny check returns false even if a digging rule was already seen;
            // otherwise at least one pickaxe, axe or shovel rule is needed.
            if (BlockTags.MINEABLE_WITH_PICKAXE.equals(tag)
                    || BlockTags.MINEABLE_WITH_AXE.equals(tag)
                    || BlockTags.MINEABLE_WITH_SHOVEL.equals(tag))
                digger = true;
        }
        return digger;
    }

    /** Called with the breaking progress reported by the server; acts on every other step. */
    public static void progress(ServerLevel level, int breaker, BlockPos pos, int progress) {
        // floorMod keeps negative progress values on the same even/odd pattern, so steps 0, 2, 4
        // (and -2) act while odd steps are skipped.
        if (Math.floorMod(progress, 2) != 0) return;
        if (!(level.getEntity(breaker) instanceof Player player)) return;
        if (!metalTool(player.getMainHandItem())) return;
        // Null for an unloaded chunk, so a report for an unloaded position does nothing.
        BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
        if (state == null || !state.is(SPARK_BLOCKS)) return;
        RandomSource random = level.getRandom();
        // The sound plays on every acting step, at volume 0.4 to 0.6.
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                CursedSounds.EXTERNAL_SBPICKORE.get(), SoundSource.BLOCKS,
                0.4f + random.nextFloat() * 0.2f, 1f);
        // Particles and flares happen on only half of the acting steps.
        if (!random.nextBoolean()) return;

        Vec3 eye = player.getEyePosition(0f);
        // Trace the player's view to find the struck face the particles leave from
        BlockHitResult hit = DfcAiming.segment(level, eye,
                eye.add(player.getViewVector(0f).scale(20.0)), null, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return;
        // One to three sparks.
        int sparks = 1 + random.nextInt(3);
        var smoke = new ArrayList<Vec3>(4);
        boolean lava = false;
        if (state.is(CursedBlocks.ORE_COAL_OIL.get()) && !state.getValue(OilyCoalBlock.BURNING)) {
            // draw 0 to 3 gives 1 to 4 smoke points, each within 0.1 of the hit point on every
            // axis; the list capacity of 4 matches the maximum.
            int draw = random.nextInt(4);
            Vec3 face = hit.getLocation();
            for (int i = 0; i <= draw; i++)
                smoke.add(face.add(random.nextDouble() * 0.2 - 0.1, random.nextDouble() * 0.2 - 0.1,
                        random.nextDouble() * 0.2 - 0.1));
            // A flare needs draw 3 (one in four), so with the ignite roll the block lights on one
            // particle step in twelve.
            lava = draw == 3;
            // A lava flare ignites the block one time in three
            if (lava && random.nextInt(3) == 0) {
                level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                        0.65f, 0.9f + random.nextFloat() * 0.2f);
                // Flag 3 updates neighbours and sends the change to clients; already burning coal
                // skips this whole branch.
                level.setBlock(pos, state.setValue(OilyCoalBlock.BURNING, true), 3);
            }
        }
        Vec3 point = hit.getLocation();
        Direction face = hit.getDirection();
        // Particles go to players tracking the point within 340 blocks, with the struck face's
        // normal as their direction.
        PacketWire.sendToAllTracking(new MiningParticlesPayload(level.dimension().identifier(), point,
                        new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()), sparks, smoke, lava),
                new TargetPoint(level, point.x, point.y, point.z, 340.0));
    }
}
