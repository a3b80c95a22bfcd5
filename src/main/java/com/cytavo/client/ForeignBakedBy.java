package com.cytavo.client;

import com.hbm.client.model.BlockModel;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Block-state models declared for blocks that have no bakedBy model of their own. */
public final class ForeignBakedBy {
    /**
     * Insertion-ordered; declaring the same block again replaces the earlier model.
     */
    private static final Map<Identifier, Supplier<BlockModel<?>>> MODELS = new LinkedHashMap<>();

    private ForeignBakedBy() {
    }

    /** Registers a model for a block; fails if the block already states a bakedBy model. */
    public static void declare(RegistryHandle<? extends Block> block, Supplier<BlockModel<?>> model) {
        // This only rejects blocks Reg already has a bakedBy for. Repeat declare calls for the
        // same block are not checked here.
        if (Reg.bakedBy(block.id()) != null)
            throw new IllegalStateException(block.id() + " states bakedBy twice");
        MODELS.put(block.id(), model);
    }

    /**
     * Returns null for blocks never declared.
     */
    public static Supplier<BlockModel<?>> get(Identifier block) {
        return MODELS.get(block);
    }

    public static Map<Identifier, Supplier<BlockModel<?>>> merge(Map<Identifier, Supplier<BlockModel<?>>> declared) {
        // With nothing declared the input map is returned as is, not copied.
        if (MODELS.isEmpty()) return declared;
        var merged = new LinkedHashMap<Identifier, Supplier<BlockModel<?>>>(declared);
        // Entries here override any declared entry with the same id.
        merged.putAll(MODELS);
        return Collections.unmodifiableMap(merged);
    }
}
