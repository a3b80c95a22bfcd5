// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A container's slots as an item storage. Changes are written into the container at once (setItem) and
 * put back when the transaction is aborted; the container's setChanged runs after the outer commit.
 * From a side of a WorldlyContainer, only the slots of that face take part, under its place/take rules.
 */
public final class ContainerStorage implements Storage<ItemVariant> {
    /** One participant per container slot, shared by every wrapper of the container. */
    private static final Map<Container, List<Slot>> SLOTS = new WeakHashMap<>();

    private final List<SingleSlotStorage<ItemVariant>> slots;

    private ContainerStorage(List<SingleSlotStorage<ItemVariant>> slots) {
        this.slots = slots;
    }

    public static ContainerStorage of(Container container, @Nullable Direction side) {
        List<Slot> all = slotsOf(container);
        if (side == null || !(container instanceof WorldlyContainer worldly)) {
            return new ContainerStorage(List.copyOf(all));
        }
        List<SingleSlotStorage<ItemVariant>> faced = new ArrayList<>();
        for (int index : worldly.getSlotsForFace(side)) {
            if (index >= 0 && index < all.size()) {
                faced.add(new FacedSlot(worldly, all.get(index), side));
            }
        }
        return new ContainerStorage(faced);
    }

    private static List<Slot> slotsOf(Container container) {
        synchronized (SLOTS) {
            List<Slot> slots = SLOTS.computeIfAbsent(container, unused -> new ArrayList<>());
            while (slots.size() < container.getContainerSize()) {
                slots.add(new Slot(container, slots.size()));
            }
            return List.copyOf(slots.subList(0, container.getContainerSize()));
        }
    }

    /** The slot at the index among the slots this storage covers. */
    public SingleSlotStorage<ItemVariant> getSlot(int index) {
        return slots.get(index);
    }

    /** Fills stacks of the same item first, then empty slots. */
    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(resource, maxAmount);
        long inserted = 0;
        for (boolean stacking : new boolean[] {true, false}) {
            for (SingleSlotStorage<ItemVariant> slot : slots) {
                if (inserted >= maxAmount) {
                    return inserted;
                }
                if (slot.isResourceBlank() != stacking) {
                    inserted += slot.insert(resource, maxAmount - inserted, transaction);
                }
            }
        }
        return inserted;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(resource, maxAmount);
        long extracted = 0;
        for (SingleSlotStorage<ItemVariant> slot : slots) {
            if (extracted >= maxAmount) {
                break;
            }
            extracted += slot.extract(resource, maxAmount - extracted, transaction);
        }
        return extracted;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return List.<StorageView<ItemVariant>>copyOf(slots).iterator();
    }

    /** One slot of a container; it holds the container weakly, so that the shared table lets it go. */
    private static final class Slot extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
        private final WeakReference<Container> owner;
        private final int index;

        private Slot(Container container, int index) {
            this.owner = new WeakReference<>(container);
            this.index = index;
        }

        private Container container() {
            Container container = owner.get();
            if (container == null) {
                throw new IllegalStateException("Container is gone");
            }
            return container;
        }

        private ItemStack stack() {
            return container().getItem(index);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            ItemStack current = stack();
            ItemStack single = resource.toStack(1);
            if (current.isEmpty() ? !container().canPlaceItem(index, single) : !resource.matches(current)) {
                return 0;
            }
            long inserted = Math.min(maxAmount, container().getMaxStackSize(single) - current.getCount());
            if (inserted <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            container().setItem(index, resource.toStack(current.getCount() + (int) inserted));
            return inserted;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            ItemStack current = stack();
            if (current.isEmpty() || !resource.matches(current)) {
                return 0;
            }
            long extracted = Math.min(maxAmount, current.getCount());
            if (extracted <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            container().setItem(index, resource.toStack(current.getCount() - (int) extracted));
            return extracted;
        }

        @Override
        public boolean isResourceBlank() {
            return stack().isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(stack());
        }

        @Override
        public long getAmount() {
            return stack().getCount();
        }

        @Override
        public long getCapacity() {
            ItemStack current = stack();
            return current.isEmpty() ? container().getMaxStackSize() : container().getMaxStackSize(current);
        }

        @Override
        protected ItemStack createSnapshot() {
            return stack().copy();
        }

        @Override
        protected void readSnapshot(ItemStack snapshot) {
            container().setItem(index, snapshot);
        }

        @Override
        protected void onFinalCommit() {
            container().setChanged();
        }
    }

    /** A slot seen from a face of a WorldlyContainer. */
    private record FacedSlot(WorldlyContainer container, Slot slot, Direction side) implements SingleSlotStorage<ItemVariant> {
        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            return container.canPlaceItemThroughFace(slot.index, resource.toStack(1), side)
                    ? slot.insert(resource, maxAmount, transaction) : 0;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            return container.canTakeItemThroughFace(slot.index, slot.stack(), side)
                    ? slot.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return slot.isResourceBlank();
        }

        @Override
        public ItemVariant getResource() {
            return slot.getResource();
        }

        @Override
        public long getAmount() {
            return slot.getAmount();
        }

        @Override
        public long getCapacity() {
            return slot.getCapacity();
        }
    }
}
