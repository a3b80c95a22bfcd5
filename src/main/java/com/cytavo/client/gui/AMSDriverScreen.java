/*
 * Renders the screen for an AMSDriverMenu, choosing the emitter or stabilizer background from the
 * block entity's emitter flag and reusing that texture for every blit. extractLabels draws three
 * 52-pixel bar gauges, warning and mode icons and one fluid tank. extractTooltip adds hover text
 * over those same rectangles.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.inventory.container.AMSDriverMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class AMSDriverScreen extends InfoContainerScreen<AMSDriverMenu> {
    private static final Identifier EMITTER = Identifier.parse("cytavo:textures/_integrated/machines/ams/gui_emitter.png");
    private static final Identifier STABILIZER = Identifier.parse("cytavo:textures/_integrated/machines/ams/gui_stabilizer.png");
    public AMSDriverScreen(AMSDriverMenu container,Inventory inventory,Component title) {
        super(container,inventory,title,176,166);
        inventoryLabelY = 72;
    }
    /**
     * Each draw reads the current flag, so the artwork follows any change to emitter.
     */
    private Identifier texture() {return ((AMSDriverBlockEntity) menu.blockEntity()).emitter ? EMITTER : STABILIZER;}
    @Override protected void extractLabels(GuiGraphicsExtractor g,int mouseX,int mouseY) {
        Identifier texture = texture();
        g.blit(RenderPipelines.GUI_TEXTURED,texture,0,0,0,0,176,166,256,256);
        // Power is scaled against the block entity's own maximum: power 500 with a maximum of 1000
        // gives 500*52/1000 = 26 pixels. Efficiency uses 100 as full scale and heat uses 2500.
        bar(g,texture,134,192,(int)(menu.power()*52L/((AMSDriverBlockEntity) menu.blockEntity()).getMaxPower()));
        bar(g,texture,152,208,menu.efficiency()*52/100);
        bar(g,texture,8,176,menu.heat()*52/2500);
        // Only a stabilizer shows the mode icon; mode 1 reads v=100, and warning 1 below reads
        // v=52.
        if (!((AMSDriverBlockEntity) menu.blockEntity()).emitter && menu.mode() > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,texture,98,17,176,84+16*menu.mode(),16,16,256,256);
        if (menu.warning() > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,texture,80,17,176,36+16*menu.warning(),16,16,256,256);
        drawFluidBar(g,26,17,16,52,((AMSDriverBlockEntity) menu.blockEntity()).tank);
        super.extractLabels(g,mouseX,mouseY);
    }

    // vertical gauge, filled upwards from its bottom edge
    private static void bar(GuiGraphicsExtractor g,Identifier texture,int x,int u,int height) {
        if (height > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,texture,x,69-height,u,52-height,16,height,256,256);
    }

    @Override protected void extractTooltip(GuiGraphicsExtractor g,int mouseX,int mouseY) {
        super.extractTooltip(g,mouseX,mouseY);
        drawFluidGaugeInfo(g,mouseX,mouseY,26,17,16,52,((AMSDriverBlockEntity) menu.blockEntity()).tank);
        drawElectricityInfo(g,mouseX,mouseY,134,17,16,52,menu.power(),((AMSDriverBlockEntity) menu.blockEntity()).getMaxPower());
        // This gauge is labelled power for an emitter and efficiency otherwise, but both show the
        // efficiency value as a percentage.
        drawCustomInfoStat(g,mouseX,mouseY,152,17,16,52,List.of(
                Component.translatable(((AMSDriverBlockEntity) menu.blockEntity()).emitter?"gui.cytavo.ams.power":"gui.cytavo.ams.efficiency"),
                Component.literal(menu.efficiency()+"%")
        ));
        drawCustomInfoStat(g,mouseX,mouseY,8,17,16,52,List.of(Component.translatable("gui.cytavo.ams.heat"),Component.literal(menu.heat()+"/2500")));
    }
}
