// Stand-in for the host mod (com.hbm): com.hbm.inventory.material.Materials, written from the addon's callers.
package com.hbm.inventory.material;

/** The host's materials the addon names. */
public final class Materials {
    public static final Material IRON = Material.define((short) 2600, MaterialTags.of("iron"), SmeltingBehavior.SMELTABLE,
            0xFFFFFF, 0x353535, 0xFFA259).autoShapes(MaterialShape.PLATE, MaterialShape.CAST_PLATE, MaterialShape.WELDED_PLATE).register();
    public static final Material THORIUM = Material.define((short) 9032, MaterialTags.of("thorium"), SmeltingBehavior.SMELTABLE,
            0x7D401D, 0x302D2D, 0x7D401D).autoShapes(MaterialShape.INGOT, MaterialShape.NUGGET).register();
    public static final Material URANIUM = Material.define((short) 9200, MaterialTags.of("uranium"), SmeltingBehavior.SMELTABLE,
            0x9AA196, 0x4F554B, 0x9AA196).autoShapes(MaterialShape.INGOT, MaterialShape.NUGGET, MaterialShape.BILLET).register();
    public static final Material URANIUM_233 = Material.define((short) 9233, MaterialTags.of("uranium233"), SmeltingBehavior.SMELTABLE,
            0x9AA196, 0x4F554B, 0x9AA196).autoShapes(MaterialShape.INGOT, MaterialShape.NUGGET).register();
    public static final Material URANIUM_235 = Material.define((short) 9235, MaterialTags.of("uranium235"), SmeltingBehavior.SMELTABLE,
            0x9AA196, 0x4F554B, 0x9AA196).autoShapes(MaterialShape.INGOT, MaterialShape.NUGGET).register();
    public static final Material SCHRARANIUM = Material.define((short) 12092, MaterialTags.of("schraranium"), SmeltingBehavior.SMELTABLE,
            0x24AFAC, 0x111111, 0x24AFAC).autoShapes(MaterialShape.INGOT).register();
    public static final Material OSMIRIDIUM = Material.define((short) 7699, MaterialTags.of("osmiridium"), SmeltingBehavior.SMELTABLE,
            0xDBE3EF, 0x7040A8, 0xDBE3EF).autoShapes(MaterialShape.INGOT).register();
    public static final Material BSCCO = Material.define((short) 8300, MaterialTags.of("bscco"), SmeltingBehavior.SMELTABLE,
            0x767BF1, 0x000000, 0x5E62C0).autoShapes(MaterialShape.INGOT, MaterialShape.FINE_WIRE).register();
    public static final Material SCHRABIDATE = Material.define((short) 12100, MaterialTags.of("schrabidate"), SmeltingBehavior.SMELTABLE,
            0x77C0D7, 0x39005E, 0x6589B4).autoShapes(MaterialShape.CRYSTAL).register();
    public static final Material BISMOIDBRONZE = Material.define((short) 8310, MaterialTags.of("bismoidbronze"), SmeltingBehavior.SMELTABLE,
            0xDCBB83, 0x5D3B21, 0xAB8C5D).autoShapes(MaterialShape.BARREL_LIGHT).register();
    public static final Material BIGMT = Material.define((short) 8320, MaterialTags.of("bigmt"), SmeltingBehavior.SMELTABLE,
            0xFFBF9C, 0x241D17, 0x965B45).autoShapes(MaterialShape.MECHANISM).register();
    public static final Material PC = Material.define((short) 8330, MaterialTags.of("pc"), SmeltingBehavior.SMELTABLE,
            0xE3DDBC, 0x514A42, 0xBEB69A).autoShapes(MaterialShape.GRIP).register();

    private Materials() {
    }

    /** Loads the class, registering the host's materials. */
    static void init() {
    }
}
