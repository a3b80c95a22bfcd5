/*
 * Wires the addon into Fabric: register first sets up fluids, installs the Fabric factory for
 * tagged fluid capabilities and initializes the regex filter tabs, then runs the shared
 * Cursed.register. After that it attaches handlers to Fabric callbacks for commands, the combat
 * creative tab, block use, level ticks and living-entity deaths, with the PWR fuel platform and
 * placed-fluid creative setup in between. Each handler forwards to a static method elsewhere, and
 * the class keeps no state of its own.
 */
package com.cytavo.fabric;

import com.hbm.registration.Addon;
import com.cytavo.Cursed;
import com.cytavo.blockentity.machine.pwr.PWRDebrisCollapses;
import com.cytavo.blockentity.machine.pwr.PWRFuelPlatform;
import com.cytavo.command.OperatorEffectCommands;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.fabric.fluid.CursedFabricFluidRegistration;
import com.cytavo.fabric.fluid.CursedFabricPlacedFluidCreative;
import com.cytavo.fabric.fluid.CursedFabricTaggedFluidFactory;
import com.cytavo.fabric.regex.RegexFilterFabricTabs;
import com.cytavo.handler.cataclysm.Cataclysm;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.items.weapon.CursedShields;
import com.cytavo.saveddata.PlayerDeaths;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

///
/// The Fabric addon: registers the content and subscribes to the Fabric events.
///
public final class CursedFabric implements Addon {
    @Override
    public void register() {
        CursedFabricFluidRegistration.initialize();
        CursedTaggedFluidCapabilities.install(new CursedFabricTaggedFluidFactory());
        RegexFilterFabricTabs.initialize();
        Cursed.register();
        /// Operator effect commands
        CommandRegistrationCallback.EVENT.register(
                (CommandDispatcher<CommandSourceStack> dispatcher,
                 CommandBuildContext context,
                 Commands.CommandSelection environment
                ) -> OperatorEffectCommands.register(dispatcher)
        );
        PWRFuelPlatform.register();
        // card::accept appends each offered stack to the combat tab's output, shields first, then
        // the radiation glasses.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).register(card -> {
            CursedShields.acceptCombat(card::accept);
            RadGlassesItem.acceptCombat(card::accept);
        });
        /// Lets the fuzzy identifier act on a block before the block's own use; spectators are skipped
        UseBlockCallback.EVENT.register((player,level,hand,hit) -> {
            ItemStack held = player.getItemInHand(hand);
            // A non-PASS result from useFirst ends Fabric's block-use handling, so the block's own
            // use is skipped; PASS lets the normal interaction go on for any other item and for
            // spectators.
            if (!player.isSpectator() && held.getItem() instanceof FuzzyIdentifierItem)
                return FuzzyIdentifierItem.useFirst(held,new UseOnContext(player,hand,hit));
            return InteractionResult.PASS;
        });
        CursedFabricPlacedFluidCreative.initialize();
        /// Per-level ticks at the start of each level tick
        ServerTickEvents.START_LEVEL_TICK.register(ControlEventSystem::tick);
        ServerTickEvents.START_LEVEL_TICK.register(PWRDebrisCollapses::tick);
        // AFTER_DEATH fires for every living entity: Cataclysm sees each death, PlayerDeaths only
        // those of players.
        ServerLivingEntityEvents.AFTER_DEATH.register((victim,cause) -> {
            Cataclysm.died(victim);
            if (victim instanceof Player player)
                PlayerDeaths.died(player);
        });
    }
}
