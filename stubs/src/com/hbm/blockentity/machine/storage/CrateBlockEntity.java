// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.CrateBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

import com.cytavo.blockentity.machine.storage.CrateLabels;
import com.hbm.blockentity.PersistentDrop;
import com.hbm.blockentity.security.LockableBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.inventory.container.CrateMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A storage crate of some {@link CrateType}: its slots, an optional loot table to unpack on first
 * opening, and a spider nest that breaks out when opened. The contents travel with the dropped item.
 */
public class CrateBlockEntity extends LockableBlockEntity implements MenuProvider, PersistentDrop, CrateLabels {
    public final CrateType crateType;
    private @Nullable Identifier lootTable;
    private boolean spiders;

    public CrateBlockEntity(CrateType crateType, BlockPos pos, BlockState state) {
        super(typeOf(crateType), pos, state, crateType.slots);
        this.crateType = crateType;
    }

    private static net.minecraft.world.level.block.entity.BlockEntityType<?> typeOf(CrateType type) {
        return switch (type) {
            case IRON -> ModBlockEntities.CRATE_IRON.get();
            case STEEL -> ModBlockEntities.CRATE_STEEL.get();
            case DESH -> ModBlockEntities.CRATE_DESH.get();
            case HOT -> ModBlockEntities.CRATE_HOT.get();
            case TUNGSTEN -> ModBlockEntities.CRATE_TUNGSTEN.get();
            case SAFE -> ModBlockEntities.SAFE.get();
        };
    }

    public @Nullable Identifier getLootTable() {
        return lootTable;
    }

    /** A crate with a loot table is filled on first opening; the table is used up. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable == null) return;
        lootTable = null;
        markChanged();
    }

    /** A spider nest in the crate breaks out at the player who opened it. */
    public void releaseSpiders(Player player) {
        if (!spiders || !(level instanceof ServerLevel server)) return;
        spiders = false;
        spawnSpiders(server, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), player);
        markChanged();
    }

    /** Cave spiders break out around the position (the player is who opened it). */
    public static void spawnSpiders(ServerLevel level, int x, int y, int z, Player player) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("cave_spider"));
        for (int i = 0; i < 3; i++) {
            Entity spider = type.create(level, EntitySpawnReason.EVENT);
            if (spider == null) continue;
            spider.snapTo(x + 0.5D, y + 1D, z + 0.5D, level.getRandom().nextFloat() * 360F, 0F);
            level.addFreshEntity(spider);
        }
    }

    public Component getDisplayName() {
        return Component.translatable(crateType.containerKey);
    }

    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        if (!canAccess(player)) return null;
        unpackLootTable(player);
        return new CrateMenu(null, id, inventory, crateType, this, this);
    }

    // ----- the dropped item -----

    /** The crate's contents drop as items when it is broken, so the item carries nothing. */
    public void writePersistent(DataComponentMap.Builder components) {
    }

    public void readPersistent(DataComponentGetter components) {
    }

    public String[] persistentKeys() {
        return new String[0];
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (lootTable != null) output.putString("LootTable", lootTable.toString());
        output.putBoolean("spiders", spiders);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String table = input.getStringOr("LootTable", "");
        lootTable = table.isEmpty() ? null : Identifier.parse(table);
        spiders = input.getBooleanOr("spiders", false);
    }

    // ----- CrateLabels: supplied by the addon's mixin; plain bodies -----

    public String label(int page) {
        return "";
    }

    public void label(int page, String value) {
    }

    public ItemStack labelIcon() {
        return ItemStack.EMPTY;
    }

    public void labelIcon(ItemStack stack) {
    }

    public CompoundTag labelsNBT() {
        return new CompoundTag();
    }

    public void readLabelsNBT(CompoundTag nbt) {
    }
}
