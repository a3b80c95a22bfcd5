// Stand-in for Minecraft: net.minecraft.client.player.AbstractClientPlayer, written from the addon's callers.
package net.minecraft.client.player;

import com.cytavo.client.CraterAuraViewer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Declares getFieldOfViewModifier, which MixinAbstractClientPlayer hooks, and implements the
 * addon's duck CraterAuraViewer (the mixin supplies the bodies on a client).
 */
public abstract class AbstractClientPlayer extends Player implements CraterAuraViewer {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /**
     * Always 1.0 in this stub, unlike Minecraft, which scales the value with movement speed,
     * flying and drawing a bow.
     */
    public float getFieldOfViewModifier(boolean firstPerson, float fovScale) {
        return 1.0F;
    }

    @Override
    public boolean cytavo$craterAura() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cytavo$craterAura(boolean value) {
        throw new UnsupportedOperationException();
    }
}
