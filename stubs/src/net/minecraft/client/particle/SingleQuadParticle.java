// Stand-in for Minecraft: net.minecraft.client.particle.SingleQuadParticle, written from the addon's callers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Stays 0 unless a subclass sets it, whereas Minecraft's constructor picks a random size
     * between 0.1 and 0.2.
     */
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    protected abstract Layer getLayer();

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }

    /** How particle quads are drawn; a record as in vanilla, so mods can make their own layers. */
    public record Layer(boolean translucent, net.minecraft.resources.Identifier textureAtlasLocation) {
        public static final Layer OPAQUE = new Layer(false,
                net.minecraft.resources.Identifier.withDefaultNamespace("textures/atlas/particles.png"));
        public static final Layer TRANSLUCENT = new Layer(true,
                net.minecraft.resources.Identifier.withDefaultNamespace("textures/atlas/particles.png"));
    }
}
