// Stand-in for Minecraft: net.minecraft.core.IdMapper, written from the addon's callers.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jspecify.annotations.Nullable;

/** Numbers values in the order they are added: ids 0, 1, 2… */
public class IdMapper<T> implements Iterable<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public void add(T value) {
        ids.put(value, byId.size());
        byId.add(value);
    }

    /** The value's id, or -1 when it has none. */
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.iterator();
    }
}
