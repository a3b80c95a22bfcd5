// Stand-in for Minecraft: net.minecraft.client.Minecraft, written from the addon's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client. The loader stand-ins make the one instance when a client starts, before the mods load, as
 * the game does; player and level stay unset until the host's client sets them (no client world here).
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public HitResult hitResult;
    public Font font = new Font();
    public Options options = new Options();
    public Gui gui = new Gui();
    public KeyboardHandler keyboardHandler = new KeyboardHandler();
    public GameRenderer gameRenderer;
    public ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the client thread: the next {@link #tick()} runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One client tick as the game's loop runs it: the queued tasks run, the open screen ticks, then the
     * loaders' end-of-client-tick events fire (Fabric API's END_CLIENT_TICK, NeoForge's ClientTickEvent.Post;
     * a loader that isn't running has no listeners).
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; )
            task.run();
        if (gui.screen() != null)
            gui.screen().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public boolean isSameThread() {
        // Always false in this stub, so no caller ever sees the client thread; the game answers
        // true on its own render thread.
        return false;
    }

    public boolean isPaused() {
        // Fixed false here; the game reports true while a pause screen is open in a singleplayer
        // world.
        return false;
    }

    /** The window has the focus while the player plays. */
    public boolean isWindowActive() {
        return true;
    }

    public boolean hasShiftDown() {
        return false;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        // Gives null in this stub; the game hands back its live delta tracker.
        return null;
    }

    public Entity getCameraEntity() {
        return null;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        // This getter and the ones below it that return null give no manager here; the game
        // returns its loaded instance.
        return null;
    }

    public ResourceManager getResourceManager() {
        return null;
    }

    public ModelManager getModelManager() {
        return null;
    }

    public AtlasManager getAtlasManager() {
        return null;
    }

    public BlockColors getBlockColors() {
        return null;
    }

    public EntityModelSet getEntityModels() {
        return null;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return null;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }
}
