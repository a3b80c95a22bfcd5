// Stand-in for Minecraft: net.minecraft.server.MinecraftServer, written from the addon's callers.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * A server with its levels, ticked by tickServer: each tick counts up and runs tickChildren,
 * which ticks every level in the order they were added.
 */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final TickRateManager tickRateManager = new TickRateManager();
    private final GameRules gameRules = new GameRules();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Commands commands = new Commands();
    private final RandomSource random = RandomSource.create();
    private final RecipeManager recipeManager = new RecipeManager();
    /**
     * The thread that builds the server counts as the server thread here, whereas in Minecraft it
     * is the thread that runs the server loop.
     */
    private final Thread serverThread = Thread.currentThread();
    /**
     * Always NORMAL here, whereas Minecraft's server reads the difficulty from the world's data
     * and lets it change.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /**
     * A server with one level, the overworld, whose new chunks take their biomes from the
     * generator (which may be null: chunks then have no biomes). The constructing thread is the
     * server thread. The items' delayed components are computed with the server's registries, the
     * data packs' recipes load, the host hears that the data has loaded, Fabric API's level LOAD event fires for the overworld,
     * the data groups load, then the command dispatcher is built.
     */
    public MinecraftServer(RegistryAccess registryAccess, long worldSeed, ChunkGenerator overworldGenerator, RandomState randomState) {
        this.registryAccess = registryAccess;
        net.minecraft.world.item.Item.resolveDelayedComponents(registryAccess);
        recipeManager.loadDataPacks(registryAccess);
        this.worldSeed = worldSeed;
        for (var listener : com.hbm.platform.ServerEvents.DATA_LOADED) listener.accept(this);
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, overworldGenerator, randomState);
        levels.put(Level.OVERWORLD, overworld);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(this, overworld);
        // The host reads its and the addons' data groups when the server's data packs load.
        com.hbm.data.DataGroups.load(registryAccess);
        registerCommands();
    }

    /** The loaders add their mods' commands when the dispatcher is built (Fabric API's callback, NeoForge's event). */
    private void registerCommands() {
        CommandBuildContext context = new CommandBuildContext() {
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return registryAccess.lookup(key);
            }
        };
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), context, Commands.CommandSelection.DEDICATED);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Returns a copy, so tickChildren loops over a snapshot, whereas Minecraft returns a view
        // of its level map.
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The server's recipes (empty until something adds them). */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** No client runs in this process, so the server counts as dedicated. */
    public boolean isDedicatedServer() {
        return true;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** One server tick; the host's loader-neutral tick hooks run before and after it. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (var listener : com.hbm.platform.ServerEvents.TICK_PRE) listener.accept(this);
        tickChildren(hasTimeLeft);
        for (var listener : com.hbm.platform.ServerEvents.TICK_POST) listener.accept(this);
    }

    /**
     * Ticks every level. The loaders hook in here (Fabric API's START_LEVEL_TICK before a level
     * ticks, NeoForge's LevelTickEvent.Post after it); the stand-in fires both, a loader that
     * isn't running has no listeners.
     */
    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            // Only the levels tick here, whereas Minecraft's tickChildren also runs functions, the
            // network connection, the player list and other tickables.
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }
}
