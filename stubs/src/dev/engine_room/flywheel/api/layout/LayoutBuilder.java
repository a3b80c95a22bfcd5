// Stand-in for Flywheel: dev.engine_room.flywheel.api.layout.LayoutBuilder, written from the addon's callers.
package dev.engine_room.flywheel.api.layout;

public final class LayoutBuilder {
    private LayoutBuilder() {
    }

    public static LayoutBuilder create() {
        return new LayoutBuilder();
    }

    /**
     * Arguments ignored; Flywheel's builder records each element into the layout.
     */
    public LayoutBuilder scalar(String name, ValueRepr repr) {
        return this;
    }

    public LayoutBuilder vector(String name, ValueRepr repr, int size) {
        return this;
    }

    public LayoutBuilder matrix(String name, FloatRepr repr, int size) {
        return this;
    }

    public Layout build() {
        return new Layout() {
        };
    }
}
