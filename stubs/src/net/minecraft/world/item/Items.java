// Stand-in for Minecraft: net.minecraft.world.item.Items, written from the addon's callers.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluids;

/** The vanilla items the callers name, registered under their vanilla ids (air first). */
public class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", properties -> new BucketItem(Fluids.EMPTY, properties), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", properties -> new BucketItem(Fluids.WATER, properties),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", properties -> new BucketItem(Fluids.LAVA, properties),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    /**
     * Snowball, glass bottle and name tag are created as plain Item here, unlike Minecraft, where
     * each has its own item class that throws, fills or names when used.
     */
    public static final Item SNOWBALL = register("snowball", Item::new, new Item.Properties().stacksTo(16));
    public static final Item GLASS_BOTTLE = register("glass_bottle", Item::new, new Item.Properties());
    public static final Item NAME_TAG = register("name_tag", Item::new, new Item.Properties());
    public static final Item COAL = register("coal", Item::new, new Item.Properties());
    public static final Item CHARCOAL = register("charcoal", Item::new, new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", Item::new, new Item.Properties());
    public static final Item WHITE_DYE = register("white_dye", DyeItem::new, new Item.Properties().component(DataComponents.DYE, DyeColor.WHITE));
    public static final Item RED_DYE = register("red_dye", DyeItem::new, new Item.Properties().component(DataComponents.DYE, DyeColor.RED));

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
