// Stand-in for Distant Horizons: com.seibel.distanthorizons.api.methods.events.DhApiEventRegister, written from the addon's callers.
package com.seibel.distanthorizons.api.methods.events;

public class DhApiEventRegister {
}
