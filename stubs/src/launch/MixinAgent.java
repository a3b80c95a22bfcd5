// Stand-in for the loaders' launchers (Fabric's Knot, NeoForge's FML launcher): a Java agent that
// applies the mods' mixin configs, through the served Mixin and MixinExtras, as classes load.
package launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<>());
    private static String loader = "";
    private static String side = "server";
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    /**
     * The agent argument names the running loader, "fabric" (the default) or "neoforge", and after a colon
     * the side, "server" (the default) or "client": "neoforge:client".
     */
    public static void premain(String argument, Instrumentation instrumentation) throws IOException {
        String[] parts = (argument == null ? "" : argument.trim()).split(":", 2);
        loader = parts[0].isBlank() ? "fabric" : parts[0];
        side = parts.length < 2 || parts[1].isBlank() ? "server" : parts[1];
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(side.equals("client") ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        transformer = StubMixinService.transformerFactory.createTransformer();
        for (String config : loader.equals("neoforge") ? neoForgeConfigs() : fabricConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinExtrasBootstrap.init();
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin's environment can't reach its default phase", e);
        }
        instrumentation.addTransformer(new Transformer());
    }

    /** The loader this JVM was started for. */
    public static String loader() {
        return loader;
    }

    /** The side this JVM was started for: "server" or "client". */
    public static String side() {
        return side;
    }

    /** Every error seen while applying mixins, one line each. */
    public static List<String> errors() {
        return List.copyOf(ERRORS);
    }

    /** Loads every class that a mixin of the added configs targets, so that all of them apply now. */
    public static void audit() {
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (name == null || classLoader == null || redefined != null || name.startsWith("org/spongepowered/")
                    || name.startsWith("org/objectweb/asm/") || name.startsWith("com/llamalad7/mixinextras/")
                    || name.startsWith("launch/")) {
                return null;
            }
            String dotted = name.replace('/', '.');
            try {
                byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                // Anything Mixin throws is caught here, so the class loads without its mixins
                // while the error is kept for errors() and printed with its causes; Fabric's Knot
                // launcher instead rethrows it as a failed class transformation.
                ERRORS.add(dotted + ": " + t);
                System.err.println("[mixin] " + dotted + ": " + t);
                for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
                    System.err.println("[mixin]   caused by " + cause);
                }
                return null;
            }
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** fabric.mod.json: "mixins" holds config names, or objects with "config" and an "environment" ("client", "server" or "*"). */
    private static Set<String> fabricConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
                if (mixins == null) {
                    continue;
                }
                for (JsonElement entry : mixins.getAsJsonArray()) {
                    if (entry.isJsonPrimitive()) {
                        configs.add(entry.getAsString());
                    } else {
                        JsonElement environment = entry.getAsJsonObject().get("environment");
                        if (environment == null || !environment.getAsString().equals(side.equals("client") ? "server" : "client")) {
                            configs.add(entry.getAsJsonObject().get("config").getAsString());
                        }
                    }
                }
            }
        }
        return configs;
    }

    /** META-INF/neoforge.mods.toml: each [[mixins]] table names its config. */
    private static Set<String> neoForgeConfigs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        // Matches only a config key that directly follows its [[mixins]] header, whereas NeoForge
        // reads the file as TOML, so a table with another key or a comment before config is missed
        // here.
        Pattern table = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Matcher matcher = table.matcher(read(url));
            while (matcher.find()) {
                configs.add(matcher.group(1));
            }
        }
        return configs;
    }
}
