/*
 * Starts the chosen loader on the client side and prints counts of client-side registrations to
 * standard output. main takes the loader from the first argument and falls back to "fabric".
 * addons counts only entries in the "cytavo" namespace, while count counts entries from every
 * namespace. Every count runs after start, because the counts read what the mods registered while
 * loading.
 */
package example;

import java.util.function.Predicate;

import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModLoader;

/**
 * The host's part on a client, and no more: starts the loader stand-in for Fabric or NeoForge as a
 * client, which lets the host mod load the addon and then hands the client entries their turn, and
 * prints what the addon registered on the client. Nothing is drawn and no window opens.
 *
 *   mvn -B -q -DskipTests package exec:exec -Dloader=fabric -Dside=client   (or -Dloader=neoforge)
 */
public final class StartClient {
    private StartClient() {
    }

    /** Starts the loader ("fabric" or "neoforge") as a client; the mods load once per JVM. */
    public static void start(String loader) {
        switch (loader) {
            case "fabric" -> FabricLoaderImpl.launchClient();
            case "neoforge" -> ModLoader.loadClientMods();
            // Any other name throws before anything loads, including a different case such as
            // "Fabric".
            default -> throw new IllegalArgumentException("loader is fabric or neoforge, not " + loader);
        }
    }

    public static void main(String[] args) {
        String loader = args.length > 0 ? args[0] : "fabric";
        start(loader);
        System.out.println("loader: " + loader + ", side: client");
        // Prints the addon's menu types that have a screen constructor against all of its menu
        // types, for example "screens: 2 of the addon's 3 menu types".
        System.out.println("screens: " + addons(BuiltInRegistries.MENU, t -> MenuScreens.getConstructor(t) != null)
                + " of the addon's " + addons(BuiltInRegistries.MENU, _ -> true) + " menu types");
        // The renderer and visualizer counts include the host's types as well as the addon's,
        // unlike the menu and particle lines.
        System.out.println("block entity renderers: " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE, t -> BlockEntityRenderers.getProvider(t) != null));
        System.out.println("entity renderers: " + count(BuiltInRegistries.ENTITY_TYPE, t -> EntityRenderers.getProvider(t) != null));
        // One total: the block entity types plus the entity types that have a visualizer.
        System.out.println("flywheel visualizers: " + (count(BuiltInRegistries.BLOCK_ENTITY_TYPE, t -> VisualizerRegistry.getVisualizer(t) != null)
                + count(BuiltInRegistries.ENTITY_TYPE, t -> VisualizerRegistry.getVisualizer(t) != null)));
        System.out.println("particle providers: " + addons(BuiltInRegistries.PARTICLE_TYPE, ParticleEngine::hasProvider)
                + " of the addon's " + addons(BuiltInRegistries.PARTICLE_TYPE, _ -> true) + " particle types");
        // Item model codecs and key mappings are whole-collection sizes and are not filtered by
        // namespace.
        System.out.println("item model codecs: " + ItemModels.ID_MAPPER.keySet().size());
        System.out.println("key mappings: " + Options.KEY_MAPPINGS.size());
    }

    /** The registry's entries (the host's and the addon's) that pass the test. */
    private static <T> long count(Registry<T> registry, Predicate<T> test) {
        // Each key is looked up again to get its value, so the test sees the registered objects
        // rather than their ids.
        return registry.keySet().stream().map(registry::getValue).filter(test).count();
    }

    /** The addon's entries (by the "cytavo" namespace) that pass the test. */
    private static <T> long addons(Registry<T> registry, Predicate<T> test) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("cytavo")).map(registry::getValue).filter(test).count();
    }
}
