// Stand-in for Minecraft: net.minecraft.core.registries.BuiltInRegistries, written from the addon's callers.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.material.Fluid;

/**
 * The registries that code fills at start. BLOCK, ITEM (air), FLUID (empty) and ENTITY_TYPE
 * (pig) answer unknown ids with their default entry, as the game's do.
 */
public final class BuiltInRegistries {
    /** The registry of the built-in registries. */
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<Attribute> ATTRIBUTE = internal(Registries.ATTRIBUTE);
    /**
     * Only multi_noise is filled in below; the game's biome source bootstrap also registers fixed,
     * checkerboard and the_end.
     */
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = internal(Registries.BIOME_SOURCE);
    public static final Registry<Block> BLOCK = internal(Registries.BLOCK, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = internal(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = internal(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = internal(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = internal(Registries.DENSITY_FUNCTION_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = internal(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Fluid> FLUID = internal(Registries.FLUID, "empty");
    public static final Registry<Item> ITEM = internal(Registries.ITEM, "air");
    public static final Registry<MenuType<?>> MENU = internal(Registries.MENU);
    public static final Registry<MobEffect> MOB_EFFECT = internal(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = internal(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = internal(Registries.RECIPE_SERIALIZER);
    public static final Registry<SoundEvent> SOUND_EVENT = internal(Registries.SOUND_EVENT);

    static {
        // The game's own biome source types (BiomeSources.bootstrap).
        Registry.register(BIOME_SOURCE, Identifier.withDefaultNamespace("multi_noise"), MultiNoiseBiomeSource.CODEC);
        // The game's own creative tabs, there before any mod looks through the registry.
        net.minecraft.world.item.CreativeModeTabs.bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> internal(ResourceKey<Registry<T>> key) {
        return internal(key, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> internal(ResourceKey<Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath));
        REGISTRY.register((ResourceKey) key, registry);
        return registry;
    }
}
