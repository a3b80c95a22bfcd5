// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.CrateType, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

import net.minecraft.resources.Identifier;

/** The kinds of storage crate: size, the menu's texture and label colours. */
public enum CrateType {
    IRON(36, "container.crateIron", "crate_iron", 0x404040, 0x404040, 8),
    STEEL(54, "container.crateSteel", "crate_steel", 0x404040, 0x404040, 8),
    DESH(104, "container.crateDesh", "crate_desh", 0xE0E0E0, 0xE0E0E0, 8),
    TUNGSTEN(27, "container.crateTungsten", "crate_tungsten", 0xFFFFFF, 0xFFFFFF, 8),
    HOT(50, "container.crateHot", "crate_hot", 0x404040, 0x404040, 8),
    SAFE(20, "container.safe", "safe", 0x404040, 0x404040, 8);

    public final int slots;
    public final String containerKey;
    public final Identifier texture;
    public final int titleColor;
    public final int inventoryLabelColor;
    public final int inventoryLabelX;
    /** The menu's size: 9 slots a row above the player inventory. */
    public final int guiWidth;
    public final int guiHeight;

    CrateType(int slots, String containerKey, String texture, int titleColor, int inventoryLabelColor, int inventoryLabelX) {
        this.slots = slots;
        this.containerKey = containerKey;
        this.texture = Identifier.fromNamespaceAndPath("hbm", "textures/gui/storage/gui_" + texture + ".png");
        this.titleColor = titleColor;
        this.inventoryLabelColor = inventoryLabelColor;
        this.inventoryLabelX = inventoryLabelX;
        this.guiWidth = 176;
        this.guiHeight = 114 + (slots + 8) / 9 * 18;
    }
}
