// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer, written from the addon's callers.
package net.minecraft.server.level;

import com.cytavo.extprop.DigammaPlayerState;
import com.cytavo.world.CursedCraterAuraPlayer;
import com.hbm.packet.PacketWire;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * A player on the server, with its connection. The addon's duck interfaces are declared here;
 * MixinServerPlayer supplies their bodies at run time, so the ones below only throw.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player implements DigammaPlayerState, CursedCraterAuraPlayer {
    private static final String MIXIN = "supplied by the addon's MixinServerPlayer";

    public ServerGamePacketListenerImpl connection;

    /** A player named name in the level; the caller adds it to the level (addFreshEntity). */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl(this);
        initMenu(inventoryMenu);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** The player's tick, then its open menu sends what changed (the client follows the menu's slots and data). */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    /**
     * Opens the provider's menu and sets it up for this player. When this player is the one the
     * in-process client speaks for, the client opens the menu's screen on this very menu on its next
     * tick, as the game's open packet would make it do (a menu with no type opens none).
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) {
            initMenu(containerMenu);
            AbstractContainerMenu menu = containerMenu;
            if (onClient() && hasType(menu))
                Minecraft.getInstance().execute(() -> MenuScreens.open(menu, getInventory(), provider.getDisplayName()));
        }
        return id;
    }

    /** Closes the open menu; on the in-process client the screen open on it closes on its next tick, as the game's close packet does. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        super.closeContainer();
        if (onClient())
            Minecraft.getInstance().execute(() -> {
                if (Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> screen && screen.getMenu() == menu)
                    Minecraft.getInstance().gui.setScreen(null);
            });
    }

    /** Whether the menu has a type (a menu made with none has no open packet, so no screen). */
    private static boolean hasType(AbstractContainerMenu menu) {
        try {
            return menu.getType() != null;
        } catch (UnsupportedOperationException noType) {
            return false;
        }
    }

    /** Whether a client runs in this process and speaks for this player. */
    private boolean onClient() {
        return Minecraft.getInstance() != null && PacketWire.clientPlayer == this;
    }

    /** Sets up a menu the player has opened (Minecraft attaches its client sync here; there is no client). */
    public void initMenu(AbstractContainerMenu menu) {
    }

    /** Takes over from the player this one replaces (respawn, return from the end): its inventory when kept. */
    public void restoreFrom(ServerPlayer original, boolean keepEverything) {
        // Only the inventory is carried over, and only when keepEverything is set. Minecraft also
        // keeps the inventory on death under the keepInventory rule, and it carries over
        // experience and the ender chest.
        if (keepEverything) {
            Inventory from = original.getInventory();
            Inventory to = getInventory();
            for (int slot = 0; slot < from.getContainerSize(); slot++) to.setItem(slot, from.getItem(slot).copy());
        }
    }

    @Override
    public int cytavo$panelGrant() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public boolean cytavo$consumePanelGrant(int level) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public boolean cytavo$allowBackstab(long gameTime) {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public Identifier aura$dimension() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public boolean aura$allowed() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public boolean aura$clientReady() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void aura$clientLoaded() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void aura$reset() {
        throw new UnsupportedOperationException(MIXIN);
    }

    @Override
    public void aura$published(Identifier dimension, boolean allowed) {
        throw new UnsupportedOperationException(MIXIN);
    }
}
