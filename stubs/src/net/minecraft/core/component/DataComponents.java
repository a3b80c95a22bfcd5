// Stand-in for Minecraft: net.minecraft.core.component.DataComponents, written from the addon's callers.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

import java.util.function.UnaryOperator;

/**
 * The game's item components the addon uses, registered in DATA_COMPONENT_TYPE. Those whose
 * value classes have a codec here are saved and sent; the others are item defaults only.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            builder -> builder.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            builder -> builder.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * This and each type below it through BANNER_PATTERNS is built with neither codec, so here
     * isTransient() is true for it and streamCodec() throws; in the game each of them is both
     * saved and synchronized.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", builder -> builder);
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model",
            builder -> builder.persistent(Identifier.CODEC).networkSynchronized(ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString)));
    public static final DataComponentType<Tool> TOOL = register("tool", builder -> builder);
    public static final DataComponentType<FoodProperties> FOOD = register("food", builder -> builder);
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", builder -> builder);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", builder -> builder);
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", builder -> builder);
    public static final DataComponentType<Holder<SoundEvent>> BREAK_SOUND = register("break_sound", builder -> builder);
    public static final DataComponentType<DyeColor> DYE = register("dye", builder -> builder);
    public static final DataComponentType<DyeColor> BASE_COLOR = register("base_color", builder -> builder);
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns", builder -> builder);
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state",
            builder -> builder.persistent(BlockItemStateProperties.CODEC).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(BlockItemStateProperties.CODEC)));

    /**
     * Here only the saving codec is set, so streamCodec() throws; the game's container component
     * also has a stream codec.
     */
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = register("container",
            builder -> builder.persistent(net.minecraft.world.item.component.ItemContainerContents.CODEC));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), builder.apply(DataComponentType.builder()).build());
    }
}
