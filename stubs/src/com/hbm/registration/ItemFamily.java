// Stand-in for the host mod (com.hbm): com.hbm.registration.ItemFamily, written from the addon's callers.
package com.hbm.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Items made one per key constant; families that join another are listed with it. */
public class ItemFamily<K, I extends Item> {
    private final Identifier id;
    private final Map<K, Reg.Handle<I>> handles = new LinkedHashMap<>();
    private final List<ItemFamily<?, ? extends I>> joined = new ArrayList<>();

    ItemFamily(Identifier id) {
        this.id = id;
    }

    void put(K key, Reg.Handle<I> handle) {
        handles.put(key, handle);
    }

    public Identifier id() {
        return id;
    }

    public Reg.Handle<I> handle(K key) {
        Reg.Handle<I> handle = handles.get(key);
        if (handle == null) throw new IllegalArgumentException(key + " is not a member of " + id);
        return handle;
    }

    /** This family's handles, then those of the families that joined it. */
    public List<Reg.Handle<? extends I>> handles() {
        List<Reg.Handle<? extends I>> all = new ArrayList<>(handles.values());
        for (ItemFamily<?, ? extends I> family : joined) all.addAll(family.handles());
        return all;
    }

    /** Lists this family's items with the other family's. */
    public ItemFamily<K, I> joins(ItemFamily<?, ? super I> other) {
        @SuppressWarnings("unchecked")
        ItemFamily<?, I> self = this;
        ((ItemFamily<?, Item>) (ItemFamily<?, ?>) other).joined.add(self);
        return this;
    }
}
