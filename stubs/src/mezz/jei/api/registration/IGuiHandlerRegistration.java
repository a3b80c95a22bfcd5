// Stand-in for JEI: mezz.jei.api.registration.IGuiHandlerRegistration, written from the addon's callers.
package mezz.jei.api.registration;

public class IGuiHandlerRegistration {
}
