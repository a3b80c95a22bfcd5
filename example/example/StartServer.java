/*
 * Starts the chosen loader, builds a server over the world data found on the class path, runs
 * twenty ticks and prints how many entries the addon registered. start must finish before main
 * ticks or counts anything, because the server and the registries it reads are made there. The
 * registry and payload counts keep only the "cytavo" namespace. The command count takes every
 * top-level command.
 */
package example;

import java.util.List;

import com.hbm.platform.Network;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.fml.ModLoader;

/**
 * The host's part, and no more: starts the loader stand-in for Fabric or NeoForge, which lets the
 * host mod load the addon, makes a server with one level, runs server ticks and prints what the
 * addon registered.
 *
 *   mvn -B -q -DskipTests package exec:exec -Dloader=fabric   (or -Dloader=neoforge)
 */
public final class StartServer {
    /**
     * One seed serves both the server and its RandomState, so every run starts from the same seed.
     */
    private static final long SEED = 1L;

    private StartServer() {
    }

    /** Starts the loader ("fabric" or "neoforge") and makes the server; the mods load once per JVM. */
    public static MinecraftServer start(String loader) {
        switch (loader) {
            case "fabric" -> FabricLoaderImpl.launchServer();
            case "neoforge" -> ModLoader.loadMods();
            // An unknown loader name throws before any world data is read.
            default -> throw new IllegalArgumentException("loader is fabric or neoforge, not " + loader);
        }
        // The world's data (damage types, biomes, dimensions, tags) from the data packs on the class
        // path; the overworld's generator is its dimension's, as the game reads it.
        RegistryAccess registries = RegistryDataLoader.load();
        // getValueOrThrow fails if the data packs define no overworld dimension.
        ChunkGenerator overworld = registries.lookupOrThrow(Registries.LEVEL_STEM).getValueOrThrow(LevelStem.OVERWORLD).generator();
        return new MinecraftServer(registries, SEED, overworld, new RandomState(SEED));
    }

    public static void main(String[] args) {
        String loader = args.length > 0 ? args[0] : "fabric";
        MinecraftServer server = start(loader);
        for (int i = 0; i < 20; i++) {
            server.tickServer(() -> true);
        }
        System.out.println("loader: " + loader + ", ticks: " + server.getTickCount());
        System.out.println("blocks: " + count(BuiltInRegistries.BLOCK));
        System.out.println("items: " + count(BuiltInRegistries.ITEM));
        System.out.println("block entity types: " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("entity types: " + count(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("menus: " + count(BuiltInRegistries.MENU));
        // Payloads in both directions are summed, so an addon type registered each way counts
        // twice.
        System.out.println("payloads: " + (countPayloads(Network.clientbound) + countPayloads(Network.serverbound)));
        // Counts the dispatcher's top-level commands from every namespace, not only the addon's.
        System.out.println("commands: " + server.getCommands().getDispatcher().getRoot().getChildren().size());
    }

    private static long count(Registry<?> registry) {
        // Counts the keys whose namespace is exactly "cytavo"; the values are never looked up.
        return registry.keySet().stream().map(Identifier::getNamespace).filter("cytavo"::equals).count();
    }

    private static long countPayloads(List<? extends Network.Registration<?>> registrations) {
        // A registration counts when the id of its payload type is in the "cytavo" namespace.
        return registrations.stream().filter(r -> r.type().id().getNamespace().equals("cytavo")).count();
    }
}
