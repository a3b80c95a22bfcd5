// Stand-in for Flywheel: dev.engine_room.flywheel.api.instance.Instance, written from the addon's callers.
package dev.engine_room.flywheel.api.instance;

public interface Instance {
    /**
     * Empty here; Flywheel's call handle().
     */
    default void setChanged() {
    }

    default void setVisible(boolean visible) {
    }

    default void delete() {
    }
}
