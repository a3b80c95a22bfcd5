// Stand-in for JEI: mezz.jei.api.gui.handlers.IGuiContainerHandler, written from the addon's callers.
package mezz.jei.api.gui.handlers;

public interface IGuiContainerHandler<T> {
}
