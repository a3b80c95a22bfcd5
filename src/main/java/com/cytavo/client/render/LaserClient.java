package com.cytavo.client.render;

import com.hbm.packet.PacketWire;
import com.cytavo.client.particle.LaserGlowParticle;
import com.cytavo.items.tool.CursedLaserDetonator;
import com.cytavo.packet.LaserGlowPayload;
import com.cytavo.packet.LaserPointRequest;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/// The local-client half of the laser pointer: sending a point request when the key goes down,
/// and painting the glow the server has echoed back.
public final class LaserClient {
    public static final KeyMapping POINT = new KeyMapping(
			"key.cytavo.laser_point",
            InputConstants.KEY_R,
            KeyMapping.Category.register(Identifier.parse("cytavo:controls")));
    /**
     * The key's state on the previous tick, so a request goes out only on the tick it changes from
     * up to down; holding the key sends nothing more.
     */
    private static boolean pressed;

    private LaserClient() { }

    /// Sends one request on the tick the key goes down, while no screen is open, the window has
    /// focus and the player owns the detonator.
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        boolean down = client.player != null
                && client.gui.screen() == null
                && client.isWindowActive()
                && POINT.isDown()
                && CursedLaserDetonator.owns(client.player);
        if (down && !pressed)
            PacketWire.sendToServer(new LaserPointRequest());
        pressed = down;

        // Clicks are never read here, only the held state, so the queue is emptied every tick and
        // old clicks cannot pile up.
        while (POINT.consumeClick()) { }
    }

    /**
     * Forgets the held state, so the next tick the key is seen down counts as a fresh press.
     */
    public static void clear() { pressed = false; }

    /// Draws the echoed glow if it belongs to the dimension the client is in.
    public static void receive(LaserGlowPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null)
            return;
        if (!level.dimension().identifier().equals(payload.dimension))
            return;
        glow(level, payload.origin, payload.direction);
    }

    /// Spawns glow particles along the beam, working in from both ends towards the middle, with a
    /// step that grows with distance from the end.
    public static void glow(ClientLevel level, Vec3 origin, Vec3 direction) {
        double length = direction.length();
        // A zero-length direction draws nothing: the loop condition below fails at once.
        Vec3 unit = direction.normalize();
        for (int page = 0; page <= 1; page++) {
            double t = 0;
            // t grows before it is used, so the first particle sits one step in from the end, and
            // the last one may land slightly past the middle.
            while (t < length / 2) {
                // Step is 0.2 at t = 0, 0.4 at t = 30, and about 0.77 at t = 60.
                t += (Math.pow(t / 30, 1.5) + 1) * 0.2;
                // Page 0 measures t from the origin, page 1 from the far end.
                double distance = page * (length - t) + (1 - page) * t;
                RandomSource random = level.getRandom();
                Vec3 spawn = origin.add(unit.scale(distance));
                Vec3 drift = new Vec3(
                        (random.nextDouble() - 0.5) * 0.05,
                        (random.nextDouble() - 0.5) * 0.05,
                        (random.nextDouble() - 0.5) * 0.05);
                Minecraft.getInstance().particleEngine.add(new LaserGlowParticle(level, spawn, drift));
            }
        }
    }
}
