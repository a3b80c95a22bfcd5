// Stand-in for NeoForge's FML: finds the mods of META-INF/neoforge.mods.toml on the class path,
// constructs their @Mod classes for a dedicated server or a client, each with its own mod bus, and posts
// the mod-bus events of loading to them.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.hbm.neoforge.NuclearTechNeoForgeClient;
import com.hbm.registration.Registrar;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final Set<String> MOD_IDS = new LinkedHashSet<>();
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    /** Flywheel's fork, which this stand-in counts as a loaded mod on a client. */
    private static final String FLYWHEEL_ID = "crankshaft";
    private static Dist dist = Dist.DEDICATED_SERVER;

    private ModLoader() {
    }

    /**
     * Loads the mods once, as a dedicated server does: reads every neoforge.mods.toml, finds the
     * classes marked @Mod with those ids in the same class path roots, and constructs each whose
     * dist includes the dedicated server, handing it a new mod bus. Then the host mod runs the
     * registrations that addons handed it, each registry's RegisterEvent reaches the mod buses, and then
     * the RegisterCapabilitiesEvent.
     */
    public static synchronized void loadMods() {
        if (!MOD_IDS.isEmpty()) {
            return;
        }
        load();
    }

    /**
     * Loads the mods once, as a client does: makes the client, then as {@link #loadMods()}, constructing the classes whose dist
     * includes the client, after the host mod's client part and with Flywheel's fork loaded; then posts the
     * client's mod-bus events of loading and runs the work that client setup enqueued.
     */
    public static synchronized void loadClientMods() {
        if (!MOD_IDS.isEmpty()) {
            return;
        }
        dist = Dist.CLIENT;
        MOD_IDS.add(FLYWHEEL_ID);
        new Minecraft();
        IEventBus host = BusBuilder.builder().build();
        MOD_BUSES.add(host);
        new NuclearTechNeoForgeClient(host);
        load();
        postEvent(new RegisterRenderPipelinesEvent());
        postEvent(new RegisterKeyMappingsEvent());
        postEvent(new FMLClientSetupEvent()).runWork();
        postEvent(new RegisterMenuScreensEvent());
        postEvent(new RegisterParticleProvidersEvent());
        postEvent(new RegisterParticleGroupsEvent());
        postEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        postEvent(new EntityRenderersEvent.RegisterRenderers());
        postEvent(new RegisterItemModelsEvent());
        postEvent(new RegisterSpriteSourcesEvent());
        postEvent(new RegisterColorHandlersEvent.Block());
        postEvent(new RegisterFluidModelsEvent());
        postEvent(new AddClientReloadListenersEvent());
    }

    private static void load() {
        // CC: Tweaked's stand-in is on the class path without a neoforge.mods.toml of its own.
        MOD_IDS.add("computercraft");
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(TOML))) {
                Set<String> ids = modIds(url);
                MOD_IDS.addAll(ids);
                for (String name : modClasses(root(url), ids)) {
                    construct(Class.forName(name));
                }
            }
            Registrar.runAddons();
            NeoForgeRegistries.FLUID_TYPES.size();
            for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
                postEvent(new RegisterEvent(registry.key(), registry));
            }
            Registrar.runRegistration();
            postEvent(new RegisterCapabilitiesEvent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("mods can't be constructed", e);
        }
    }

    /** Whether a mod of that id was loaded (ModList). */
    static boolean isLoaded(String modId) {
        return MOD_IDS.contains(modId);
    }

    /** Posts a mod-bus event to every mod's bus, in load order. */
    public static <T extends Event> T postEvent(T event) {
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
        return event;
    }

    private static void construct(Class<?> type) throws ReflectiveOperationException {
        net.neoforged.fml.common.Mod mod = type.getAnnotation(net.neoforged.fml.common.Mod.class);
        if (!Arrays.asList(mod.dist()).contains(dist)) {
            return;
        }
        IEventBus bus = BusBuilder.builder().build();
        MOD_BUSES.add(bus);
        // Only an entry constructor taking exactly one IEventBus is found here, unlike FML, which
        // also accepts constructors taking the mod container or the Dist, in any order, as well as
        // one with no arguments.
        type.getDeclaredConstructor(IEventBus.class).newInstance(bus);
    }

    private static Set<String> modIds(URL url) throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        try (InputStream in = url.openStream()) {
            // A plain regex stands in for TOML parsing here: an id is found only when modId is the
            // first key after a [[mods]] header and its value is in double quotes. FML reads the
            // whole file, so a modId placed after other keys or written in single quotes is missed
            // here but found by FML.
            Matcher matcher = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    private static Path root(URL toml) throws URISyntaxException {
        Path file = Path.of(toml.toURI());
        return file.getParent().getParent();
    }

    /** The classes under the root whose @Mod names one of the ids, read without loading them. */
    private static List<String> modClasses(Path root, Set<String> ids) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String[] value = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object v) {
                                if (name.equals("value")) {
                                    value[0] = (String) v;
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (value[0] != null && ids.contains(value[0])) {
                    found.add(root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", ""));
                }
            }
        }
        return found;
    }
}
