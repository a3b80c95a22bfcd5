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

import org.jspecify.annotations.Nullable;

/**
 * Where multiblock layouts come from: each source (a mod's classes and id) may hold
 * {@code /data/<modid>/multiblock/<block>.json} with {@code "cells": [[x, y, z], ...]} (offsets
 * from the core, facing north) and optionally {@code "shapes": [int, ...]} per cell, and
 * {@code "core_shape": {"closed": [[x0, y0, z0, x1, y1, z1], ...], "open": [...]}}: the core block's
 * own geometry as boxes in sixteenths of a block (facing north), shut and open.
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

    /** The block's layout file, or null when no source has one. */
    private static @Nullable JsonObject read(Identifier block) {
        for (Source source : SOURCES) {
            if (!source.modId().equals(block.getNamespace())) continue;
            String path = "/data/" + block.getNamespace() + "/multiblock/" + block.getPath() + ".json";
            try (InputStream in = source.owner().getResourceAsStream(path)) {
                if (in == null) continue;
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("Unreadable multiblock layout " + path, e);
            }
        }
        return null;
    }

    /**
     * The boxes of the core block's geometry (sixteenths, facing north) in the open or shut state,
     * or null when the layout gives none (the core is then a full block).
     */
    static synchronized @Nullable List<int[]> coreBoxesOf(Identifier block, boolean open) {
        JsonObject root = read(block);
        if (root == null || !root.has("core_shape")) return null;
        JsonObject shape = root.getAsJsonObject("core_shape");
        List<int[]> boxes = new ArrayList<>();
        if (!shape.has(open ? "open" : "closed")) return boxes;
        for (JsonElement box : shape.getAsJsonArray(open ? "open" : "closed")) {
            JsonArray values = box.getAsJsonArray();
            int[] corners = new int[6];
            for (int i = 0; i < 6; i++) corners[i] = values.get(i).getAsInt();
            boxes.add(corners);
        }
        return boxes;
    }

    /** The block's cell geometry (north-facing), empty when no source has a layout for it. */
    static synchronized MultiblockLayout.CellGeometry layoutOf(Identifier block) {
        JsonObject root = read(block);
        if (root == null || !root.has("cells")) return new MultiblockLayout.CellGeometry(false, new long[0], new int[0]);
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
    }
}
