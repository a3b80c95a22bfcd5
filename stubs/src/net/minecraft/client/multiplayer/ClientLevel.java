// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel, written from the addon's callers.
package net.minecraft.client.multiplayer;

import com.cytavo.client.CursedClientLevel;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.client.FalloutFieldsClient;
import com.cytavo.client.RBMKJumpEffects;
import com.cytavo.client.SeismicPresentation;
import com.cytavo.client.render.TomClientEffects;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.NullApparitions;
import com.cytavo.client.render.TurbineHighlights;
import com.cytavo.client.sound.AMRifleAudio;
import com.hbm.interfaces.injected.ClientLevelExtension;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * The client's level. Declares what MixinClientLevel targets: tickWeatherEffects holds the
 * addParticle call it wraps, with a second BlockPos local. Implements the addon's duck
 * CursedClientLevel (the mixin supplies the bodies on a client) and the host's injected
 * ClientLevelExtension.
 */
public class ClientLevel extends Level implements BlockAndTintGetter, CursedClientLevel, ClientLevelExtension {
    /** The host's index of contextual section geometry: no section is meshed here, so a changed column has none to redo. */
    private final SectionGeometryIndex sectionGeometryIndex = (chunkX, chunkZ) -> { };

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    public void tickWeatherEffects() {
        BlockPos top = new BlockPos(0, getMinY(), 0);
        BlockPos down = top.below();
        addParticle(ParticleTypes.RAIN, down.getX() + 0.5, down.getY() + 1.0, down.getZ() + 0.5, 0.0, 0.0, 0.0);
    }

    /**
     * Does nothing here; the game marks the changed block's section for re-rendering.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void onChunkLoaded(ChunkPos pos) {
    }

    public void unload(LevelChunk chunk) {
    }

    @Override
    public CardinalLighting cardinalLighting() {
        return null;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        // Null in this stub, where the game gives the chunk source's light engine.
        return null;
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        // Always -1 (no tint) here, where the game blends the resolver's colours from the
        // surrounding biomes.
        return -1;
    }

    /** The host's index of the level's contextual section geometry. */
    @Override
    public SectionGeometryIndex hbm$sectionGeometryIndex() {
        return sectionGeometryIndex;
    }

    @Override
    public FalloutFieldsClient.LevelState cytavo$fallout() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DigammaClientEffects.LevelState cytavo$digamma() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SeismicPresentation.LevelState cytavo$seismic() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RBMKJumpEffects.LevelState cytavo$rbmkJumps() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DfcClientEffects.LevelState cytavo$dfc() {
        throw new UnsupportedOperationException();
    }

    @Override
    public NullApparitions.LevelState cytavo$apparitions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TomClientEffects.LevelState cytavo$tom() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TurbineHighlights.LevelState cytavo$turbineHighlights() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AMRifleAudio.LevelState cytavo$amRifleFans() {
        throw new UnsupportedOperationException();
    }
}
