/*
 * Warns a player who carries the advisor item about nearby gas, hazards and lava, once per server
 * tick. register wires up the payloads, the creative tab entry, a join hook that hands out the
 * item, and a post-tick hook that runs tick for every online player. Each tick builds a bit mask
 * of AdvisorWarningKind.mask values and passes it to advisor$advance on the player state. Kinds it
 * reports back go into the player's history, and alerts and any open AdvisorMenu view are sent to
 * the client.
 */
package com.cytavo.items.special;

import com.hbm.blocks.ModBlocks;
import com.hbm.hazard.Exposure;
import com.hbm.items.CreativeContents;
import com.hbm.packet.PacketWire;
import com.hbm.platform.ServerEvents;
import com.hbm.util.ArmorRegistry;
import com.hbm.util.ChunkUtil;
import com.cytavo.extprop.AdvisorPlayerState;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.AdvisorAlertPayload;
import com.cytavo.packet.AdvisorDismissPayload;
import com.cytavo.packet.AdvisorViewPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Advisor {
    private Advisor() {
    }

    public static void register() {
        AdvisorViewPayload.register();
        AdvisorDismissPayload.register();
        AdvisorAlertPayload.register();
        AdvisorLoss.register();
        CursedCreativeContents.append(CreativeContents.Tab.CONSUMABLES, () -> new ItemStack(CursedItems.ADVISOR.get()));
        ServerEvents.JOIN.add(Advisor::give);
        ServerEvents.TICK_POST.add(server -> {
            // When the tick rate manager says the server is not running normally, the whole pass
            // is skipped, so no warnings are computed or sent that tick.
            if (!server.tickRateManager().runsNormally())
                return;
            for (ServerPlayer player : server.getPlayerList().getPlayers())
                tick(player);
        });
    }

    public static void give(ServerPlayer player) {
        // The cast needs the player object to implement AdvisorPlayerState, or it throws
        // ClassCastException.
        AdvisorPlayerState state = (AdvisorPlayerState)player;
        if (state.advisor$gifted())
            return;
        // The flag is set before the item is placed, so a player gets the item at most once, on
        // the first join where the flag is unset.
        state.advisor$gifted(true);
        player.getInventory().placeItemBackInInventory(new ItemStack(CursedItems.ADVISOR.get()), Prediction.SERVER_ONLY);
    }

    public static void cover(ServerPlayer player,boolean open) {
        // Opening marks only the stack in the main hand. Closing clears the flag from every
        // advisor stack in the inventory and in every equipment slot, whichever one was opened.
        if (open) {
            player.getMainHandItem().set(CursedDataComponents.OPEN.get(),true);
        } else {
            for (ItemStack stack : player.getInventory())
                if (stack.is(CursedItems.ADVISOR.get()))
                    stack.remove(CursedDataComponents.OPEN.get());
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = player.getItemBySlot(slot);
                if (stack.is(CursedItems.ADVISOR.get()))
                    stack.remove(CursedDataComponents.OPEN.get());
            }
        }
        // Marking the inventory changed and broadcasting the menu pushes the component change to
        // the client.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    public static void tick(ServerPlayer player) {
        AdvisorPlayerState state = (AdvisorPlayerState)player;
        // Hazards are read before the carry check, so they are taken on every tick, even when no
        // advisor is carried.
        int hazards = state.advisor$takeHazards();
        boolean carried = false;
        for (ItemStack stack : player.getInventory()) {
            if (stack.is(CursedItems.ADVISOR.get())) {
                carried = true;
                break;
            }
        }
        // Without an advisor in the inventory the state still advances, with no alerts and -1 for
        // no gas, and no packet or menu update is sent.
        if (!carried) {
            state.advisor$advance(0, -1);
            return;
        }
        int alerts = hazards;
        int firstGas = -1;
        BlockPos position = player.blockPosition();
        // Checks the block at the feet (offset 0) and at head height (offset 1); unloaded blocks
        // are skipped.
        for (int offset = 0; offset < 2; offset++) {
            BlockState block = ChunkUtil.blockStateIfLoaded(player.level(), position.above(offset));
            if (block == null)
                continue;
            AdvisorWarningKind kind = gas(block, player);
            if (kind != null) {
                alerts |= kind.mask();
                // firstGas keeps the ordinal of the first gas found, feet before head, or stays
                // -1.
                if (firstGas < 0)
                    firstGas = kind.ordinal();
            }
        }
        // the stronger toxic warning replaces the weaker one
        if ((alerts & AdvisorWarningKind.TOXIC_2.mask()) != 0)
            alerts &= ~AdvisorWarningKind.TOXIC_1.mask();
        if (lavaBehind(player))
            alerts |= AdvisorWarningKind.LAVA.mask();
        // Each bit set in the returned mask appends one history entry, in enum declaration order.
        int logged = state.advisor$advance(alerts, firstGas);
        for (AdvisorWarningKind kind : AdvisorWarningKind.values())
            if ((logged & kind.mask()) != 0)
                state.advisor$append(kind);
        // The alert packet goes out only when some warning is active, and it carries both the
        // active mask and the logged mask.
        if (alerts != 0)
            PacketWire.sendTo(new AdvisorAlertPayload(alerts, logged), player);
        // An open AdvisorMenu is refreshed every tick, even when nothing changed.
        if (player.containerMenu instanceof AdvisorMenu menu)
            menu.sendView(player);
    }

    /**
     * Checks coal, then asbestos, then the four radon-like blocks, which all report RADON. Head
     * protection against coarse particles silences coal, and protection against fine particles
     * silences asbestos and radon. Any other block gives null.
     */
    public static AdvisorWarningKind gas(BlockState block, ServerPlayer player) {
        if (block.is(ModBlocks.GAS_COAL.get()))
            return ArmorRegistry.hasProtection(player, EquipmentSlot.HEAD, Exposure.PARTICLE_COARSE) ? null : AdvisorWarningKind.COAL;
        if (block.is(ModBlocks.GAS_ASBESTOS.get()))
            return ArmorRegistry.hasProtection(player, EquipmentSlot.HEAD, Exposure.PARTICLE_FINE) ? null : AdvisorWarningKind.ASBESTOS;
        if (block.is(ModBlocks.GAS_RADON.get()) || block.is(ModBlocks.GAS_RADON_DENSE.get()) || block.is(ModBlocks.GAS_RADON_TOMB.get()) || block.is(ModBlocks.GAS_MELTDOWN.get()))
            return ArmorRegistry.hasProtection(player, EquipmentSlot.HEAD, Exposure.PARTICLE_FINE) ? null : AdvisorWarningKind.RADON;
        return null;
    }

    public static boolean lavaBehind(ServerPlayer player) {
        Vec3 movement = player.getKnownMovement();
        double angle = Math.toRadians(-player.getYHeadRot());
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double length = Math.sqrt(movement.horizontalDistanceSqr());
        // (sin, cos) is a unit direction from the head yaw, and dot over speed is the cosine
        // between it and the motion. Only values below -0.707, which is about 135 degrees off, go
        // on: straight back gives -1 and passes, a sideways strafe gives 0 and returns false.
        // Near-zero speed also returns false.
        if (length < 1.0E-4 || (sin * movement.x + cos * movement.z) / length >= -0.707)
            return false;
        ServerLevel level = player.level();
        // Steps one to four blocks behind the player at waist height. An unloaded or solid block
        // there ends the whole search with false.
        for (int distance = 1; distance <= 4; distance++) {
            BlockPos position = BlockPos.containing(
                    player.getX() - sin * distance,
                    player.getY() + 0.5,
                    player.getZ() - cos * distance
            );
            BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
            if (state == null || !state.getCollisionShape(level, position).isEmpty())
                return false;
            // From each open spot it looks down at most ten blocks, the spot included. A solid or
            // unloaded block ends that column, and lava found before that returns true.
            for (int depth = 0; depth < 10; depth++) {
                BlockPos probe = position.below(depth);
                BlockState below = ChunkUtil.blockStateIfLoaded(level, probe);
                if (below == null)
                    break;
                if (below.getFluidState().is(FluidTags.LAVA))
                    return true;
                if (!below.getCollisionShape(level, probe).isEmpty())
                    break;
            }
        }
        return false;
    }
}
