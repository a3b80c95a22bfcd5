/*
 * Per-level access to the reactor stores; the IfPresent variants may return null, meaning nothing
 * has been created.
 */
package com.cytavo.blockentity.machine.pwr;

import org.jspecify.annotations.Nullable;

public interface PWRLevelAccess {
	PWRDebrisCollapses cytavo$pwrCollapses();
	@Nullable PWRDebrisCollapses cytavo$pwrCollapsesIfPresent();

	PWRGeometryIndex cytavo$pwrGeometry();
	@Nullable PWRGeometryIndex cytavo$pwrGeometryIfPresent();
}
