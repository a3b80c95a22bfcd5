// Stand-in for the host mod (com.hbm): com.hbm.items.tool.GeigerCounterItem, written from the addon's callers.
package com.hbm.items.tool;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.sound.ModSounds;
import com.hbm.util.ContaminationUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Geiger counter: clicks faster the more radiation there is where its holder stands; used, it reports its readings. */
public class GeigerCounterItem extends Item {
    public GeigerCounterItem(Item.Properties properties) {
        super(properties);
    }

    /** Used, it prints its readings to its user's chat (on the server). */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide()) ContaminationUtil.printGeigerData(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof Player player)) return;
        double radiation = RadiationSystemNT.getRadForCoord(level, player.blockPosition());
        if (radiation <= 0 || level.getRandom().nextDouble() * 100 > radiation) return;
        int index = Math.min(ModSounds.GEIGER.length - 1, (int) Math.log10(1 + radiation));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.GEIGER[index].get(), SoundSource.PLAYERS, 1F, 1F);
    }
}
