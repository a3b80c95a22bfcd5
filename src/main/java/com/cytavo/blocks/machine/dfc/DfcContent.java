package com.cytavo.blocks.machine.dfc;

import com.hbm.blocks.ModBlocks;
import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.client.ForeignBakedBy;
import com.cytavo.client.model.DfcConditionalModel;
import com.cytavo.client.render.DfcModelParts;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/// The core DFC content wiring.
///
/// Every DFC core block gets a [DfcConditionalModel] declaration for its
/// [DfcModelParts] kind. The four extra pieces only appear in the Machines
/// creative tab while live DFC is enabled.
public final class DfcContent {
	private DfcContent() {}

	/// Declares every DFC core block's conditional model and lists the four
	/// creative pieces.
	public static void register() {
		// Each declaration is passed as a supplier, so the DfcConditionalModel.Declaration is
		// built only when the supplier is called, not during this method.
		ForeignBakedBy.declare(ModBlocks.DFC_EMITTER,
				() -> new DfcConditionalModel.Declaration(DfcModelParts.Kind.EMITTER));
		ForeignBakedBy.declare(ModBlocks.DFC_RECEIVER,
				() -> new DfcConditionalModel.Declaration(DfcModelParts.Kind.RECEIVER));
		ForeignBakedBy.declare(ModBlocks.DFC_INJECTOR,
				() -> new DfcConditionalModel.Declaration(DfcModelParts.Kind.INJECTOR));
		ForeignBakedBy.declare(ModBlocks.DFC_STABILIZER,
				() -> new DfcConditionalModel.Declaration(DfcModelParts.Kind.STABILIZER));
		// Inserted right after the stabilizer so they cluster with the other DFC
		// machines; listed only while live DFC is enabled.
		for (Reg.Handle<DfcMachineBlock> piece : List.of(
				CursedBlocks.DFC_REINFORCED, CursedBlocks.DFC_EXCHANGER,
				CursedBlocks.DFC_CEMITTER, CursedBlocks.DFC_PULSER)) {
			// The enabled check sits inside the supplier, so it is made each time the stack is
			// requested rather than once here; while live DFC is off the supplier returns
			// ItemStack.EMPTY.
			CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("hbm:dfc_stabilizer"),
					() -> DfcRuntimeData.enabled() ? new ItemStack(piece.get()) : ItemStack.EMPTY);
		}
	}
}
