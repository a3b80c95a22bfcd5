// Stand-in for Fabric Loader's implementation: reads the mods' fabric.mod.json from the class path,
// makes their entrypoints and starts the host mod on a dedicated server or a client.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbm.fabric.NuclearTechFabric;
import com.hbm.fabric.NuclearTechFabricClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /** The host mod, which this stand-in loads as a built-in mod beside the class path's ones. */
    public static final String HOST_ID = "hbm";
    /** CC: Tweaked, whose stand-in (dan200.computercraft) is on the class path without a fabric.mod.json of its own. */
    public static final String COMPUTERCRAFT_ID = "computercraft";
    /** Flywheel's fork, which this stand-in counts as a built-in mod on a client. */
    public static final String FLYWHEEL_ID = "crankshaft";

    private final Set<String> mods = new LinkedHashSet<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
    private final Map<String, Object> instances = new HashMap<>();
    private boolean started;
    private EnvType environment = EnvType.SERVER;

    private FabricLoaderImpl() {
    }

    /**
     * Starts a dedicated server's mod loading once: reads every fabric.mod.json, then runs the host
     * mod's main entrypoint, which hands the addon entrypoints their turn.
     */
    public static synchronized void launchServer() {
        if (INSTANCE.started) {
            return;
        }
        INSTANCE.started = true;
        INSTANCE.readMetadata();
        new NuclearTechFabric().onInitialize();
    }

    /**
     * Starts a client's mod loading once: makes the client, then as {@link #launchServer()}, with Flywheel's fork present; then the
     * host mod's client entrypoint and every mod's "client" entrypoints, in load order.
     */
    public static synchronized void launchClient() {
        if (INSTANCE.started) {
            return;
        }
        INSTANCE.environment = EnvType.CLIENT;
        INSTANCE.mods.add(FLYWHEEL_ID);
        new Minecraft();
        launchServer();
        new NuclearTechFabricClient().onInitializeClient();
        INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    private void readMetadata() {
        mods.add(HOST_ID);
        mods.add(COMPUTERCRAFT_ID);
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.add(json.get("id").getAsString());
                    JsonObject points = json.getAsJsonObject("entrypoints");
                    if (points == null) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> key : points.entrySet()) {
                        for (JsonElement entry : key.getValue().getAsJsonArray()) {
                            // The adapter field of an object entry is ignored; Fabric Loader
                            // passes the value to the named language adapter.
                            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                            entrypoints.computeIfAbsent(key.getKey(), _ -> new ArrayList<>()).add(name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            // The first entrypoint that throws stops this loop; Fabric Loader runs the rest and
            // reports all the failures together.
            invoker.accept(type.cast(instances.computeIfAbsent(name, FabricLoaderImpl::create)));
        }
    }

    private static Object create(String name) {
        try {
            // Only a class with a no-argument constructor can be an entrypoint here; Fabric
            // Loader's default adapter also accepts a static field or method named as
            // Class::member.
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entrypoint " + name + " can't be made", e);
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    @Override
    public EnvType getEnvironmentType() {
        return environment;
    }
}
