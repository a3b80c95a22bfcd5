/*
 * Marks radiation increments for players wearing these glasses as a helmet, batching markers per
 * player and sending them once per tick. locate adds a labelled position to the shared PENDING map
 * for each wearer whose eyes are within RANGE of the block centre. flush, hooked after each server
 * tick by register, sends one marker packet per player and empties the map, which is also cleared
 * when the server stops.
 */
package com.cytavo.items.armor;

import com.hbm.packet.PacketWire;
import com.hbm.packet.layout.MarkerLayout;
import com.hbm.platform.ServerEvents;
import com.cytavo.items.CursedItems;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.phys.Vec3;

public final class RadGlassesItem extends Item {
	/**
	 * Compared squared, so 256 blocks means a distanceToSqr limit of 65536.
	 */
	public static final double RANGE = 256;
	public static final int COLOR = 0xAAFF11;
	public static final int LIFETIME_MILLIS = 10_000;
	private static final Map<ServerPlayer, Map<BlockPos, Component>> PENDING = new LinkedHashMap<>();
	public RadGlassesItem(Properties properties) { super(properties); }
	public static Properties properties() {
		return new Properties()
			.humanoidArmor(ArmorMaterials.IRON,ArmorType.HELMET)
			.component(
				DataComponents.EQUIPPABLE,
				Equippable.builder(EquipmentSlot.HEAD)
					.setEquipSound(ArmorMaterials.IRON.equipSound())
					.build());
	}
	@Override
	public void appendHoverText(ItemStack stack,TooltipContext context,TooltipDisplay display,Consumer<Component> lines,TooltipFlag flag) {
		lines.accept(Component.translatable("desc.cytavo.radglasses"));
	}
	public static void locate(ServerLevel level,BlockPos pos,double amount) {
		Vec3 center = Vec3.atCenterOf(pos);
		BlockPos box = null;
		Component label = null;
		for (ServerPlayer player : level.players()) {
			if (!player.getItemBySlot(EquipmentSlot.HEAD).is(CursedItems.RADGLASSES.get()))
				continue;
			if (player.getEyePosition().distanceToSqr(center) >= RANGE * RANGE)
				continue;
			// Position and label are built once, on the first wearer in range, and the same
			// instances go into every player's map.
			if (box == null) {
				box = pos.immutable();
				// One decimal under Locale.ROOT, so 3.14159 becomes 3.1 on any server locale.
				label = Component.translatable("cytavo.radglasses.increment",String.format(Locale.ROOT,"%01.1f",amount));
			}
			// A second locate at the same position in one tick replaces that player's earlier
			// label.
			PENDING.computeIfAbsent(player,ignored -> new LinkedHashMap<>()).put(box,label);
		}
	}
	private static void flush() {
		for (Map.Entry<ServerPlayer,Map<BlockPos,Component>> entry : PENDING.entrySet()) {
			PacketWire.sendTo(MarkerLayout.encode(COLOR,LIFETIME_MILLIS,0,entry.getValue()),entry.getKey());
		}
		// Clearing after sending means each marker is sent once and players drop out of the map.
		PENDING.clear();
	}
	public static void acceptCombat(Consumer<ItemStack> output) {
		output.accept(new ItemStack(CursedItems.RADGLASSES.get()));
	}
	public static void register() {
		Consumer<MinecraftServer> callback = server -> flush();
		ServerEvents.TICK_POST.add(callback);
		Consumer<MinecraftServer> stoppingCallback = server -> PENDING.clear();
		ServerEvents.STOPPING.add(stoppingCallback);
	}
}
