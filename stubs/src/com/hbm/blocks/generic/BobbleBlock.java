// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.BobbleBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** A bobblehead; the kinds are listed in {@link #TYPES}, where addons insert theirs. */
public class BobbleBlock extends Block {
    /** A bobblehead kind. */
    public interface Bobble {
        String id();

        String fullName();

        String label();

        String contribution();

        String inscription();

        boolean skinLayers();

        ItemStack stack();
    }

    /** The host's own bobbleheads. */
    public enum BobbleType implements Bobble {
        ABEL;

        public String id() {
            return "hbm:" + name().toLowerCase(java.util.Locale.ROOT);
        }

        public String fullName() {
            return name();
        }

        public String label() {
            return name();
        }

        public String contribution() {
            return "";
        }

        public String inscription() {
            return "";
        }

        public boolean skinLayers() {
            return false;
        }

        public ItemStack stack() {
            return ItemStack.EMPTY;
        }
    }

    /** The ordered list of bobblehead kinds. */
    public static final class Types {
        private final List<Bobble> kinds = new ArrayList<>(List.of(BobbleType.values()));

        public synchronized void addAfter(Bobble anchor, Bobble kind) {
            int at = kinds.indexOf(anchor);
            if (at < 0) throw new IllegalArgumentException("Unknown bobblehead " + anchor.id());
            if (!kinds.contains(kind)) kinds.add(at + 1, kind);
        }
    }

    public static final Types TYPES = new Types();

    public BobbleBlock(Properties properties) {
        super(properties);
    }
}
