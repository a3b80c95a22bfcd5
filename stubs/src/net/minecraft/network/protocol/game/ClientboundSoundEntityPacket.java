// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundSoundEntityPacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** A sound played at an entity, sent to clients. */
public record ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, int id, float volume, float pitch, long seed)
        implements Packet<ClientGamePacketListener> {
    public ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity, float volume, float pitch, long seed) {
        this(sound, source, entity.getId(), volume, pitch, seed);
    }
}
