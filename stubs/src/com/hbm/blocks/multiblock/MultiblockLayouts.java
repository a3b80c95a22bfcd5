// Stand-in for the host mod (com.hbm): com.hbm.blocks.multiblock.MultiblockLayouts, written from the addon's callers.
package com.hbm.blocks.multiblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Where multiblock layouts come from: each source (a mod's classes and id) may hold
 * {@code /data/<modid>/multiblock/<block>.json} with {@code "cells": [[x, y, z], ...]} (offsets
 * from the core, facing north) and optionally {@code "shapes": [int, ...]} per cell.
 */
public final class MultiblockLayouts {
    private record Source(Class<?> owner, String modId) {
    }

    private static final List<Source> SOURCES = new ArrayList<>(List.of(new Source(MultiblockLayouts.class, "hbm")));

    private MultiblockLayouts() {
    }

    public static synchronized void addSource(Class<?> owner, String modId) {
        SOURCES.add(new Source(owner, modId));
    }

    /** The block's cell geometry (north-facing), empty when no source has a layout for it. */
    static synchronized MultiblockLayout.CellGeometry layoutOf(Identifier block) {
        for (Source source : SOURCES) {
            if (!source.modId().equals(block.getNamespace())) continue;
            String path = "/data/" + block.getNamespace() + "/multiblock/" + block.getPath() + ".json";
            try (InputStream in = source.owner().getResourceAsStream(path)) {
                if (in == null) continue;
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray cells = root.getAsJsonArray("cells");
                long[] offsets = new long[cells.size()];
                for (int i = 0; i < offsets.length; i++) {
                    JsonArray cell = cells.get(i).getAsJsonArray();
                    offsets[i] = BlockPos.asLong(cell.get(0).getAsInt(), cell.get(1).getAsInt(), cell.get(2).getAsInt());
                }
                JsonArray shapeList = root.has("shapes") ? root.getAsJsonArray("shapes") : new JsonArray();
                int[] shapes = new int[shapeList.size()];
                int i = 0;
                for (JsonElement shape : shapeList) shapes[i++] = shape.getAsInt();
                return new MultiblockLayout.CellGeometry(shapes.length > 0, offsets, shapes);
            } catch (IOException e) {
                throw new UncheckedIOException("Unreadable multiblock layout " + path, e);
            }
        }
        return new MultiblockLayout.CellGeometry(false, new long[0], new int[0]);
    }
}
