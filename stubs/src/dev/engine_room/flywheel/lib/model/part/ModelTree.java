// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.part.ModelTree, written from the addon's callers.
package dev.engine_room.flywheel.lib.model.part;

import dev.engine_room.flywheel.api.model.Model;

import java.util.Map;
import java.util.NoSuchElementException;

import org.jspecify.annotations.Nullable;

public final class ModelTree {
    private final @Nullable Model model;
    private final Map<String, ModelTree> children;

    /**
     * Flywheel's ModelTree also carries an initial part pose; this one keeps none.
     */
    public ModelTree(@Nullable Model model, Map<String, ModelTree> children) {
        this.model = model;
        this.children = children;
    }

    public @Nullable Model model() {
        return model;
    }

    public ModelTree childOrThrow(String name) {
        ModelTree child = children.get(name);
        if (child == null) throw new NoSuchElementException("No child with name '" + name + "'");
        return child;
    }
}
