/*
 * Renders the screen for an AMSBaseMenu. extractLabels paints the 176x222 background, four bar
 * gauges, mode and warning icons, an optional tinted square, a resonator alert and four fluid
 * tanks. extractTooltip then adds hover text over the same rectangles. Gauge values come from the
 * menu, while color, resonators and tanks are read from its block entity.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.inventory.container.AMSBaseMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class AMSBaseScreen extends InfoContainerScreen<AMSBaseMenu> {
    private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/machines/ams/gui_base.png");
    public AMSBaseScreen(AMSBaseMenu container,Inventory inventory,Component title) {
        super(container,inventory,title,176,222);
        inventoryLabelY = 128;
    }
    @Override protected void extractLabels(GuiGraphicsExtractor g,int mouseX,int mouseY) {
        g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,0,0,0,0,176,222,256,256);
        // Each gauge maps its full scale to 106 pixels: power 500000000000000 gives
        // 500000000000000*106/10^15 = 53, and field 50 gives 50*106/100 = 53.
        bar(g,116,206,(int)(menu.power()*106L/1000000000000000L));
        bar(g,44,192,menu.field()*106/100);
        bar(g,53,199,menu.efficiency()*106/100);
        bar(g,125,213,menu.heat()*106/5000);
        // The icon row follows the value: mode 1 reads v=48 and warning 1 reads v=0, while zero
        // draws nothing.
        if (menu.mode() > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,89,18,176,32+16*menu.mode(),16,16,256,256);
        if (menu.warning() > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,71,18,176,-16+16*menu.warning(),16,16,256,256);
        AMSBaseBlockEntity be = (AMSBaseBlockEntity) menu.blockEntity();
        // A negative color skips the square. Otherwise the tinted copy is drawn first with its
        // alpha forced to full, then the untinted overlay goes on top of it.
        if (be.color >= 0) {
            g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,61,44,176,160,54,54,256,256,0xFF000000|be.color);
            g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,61,44,176,106,54,54,256,256);
        }
        if (!be.resonators)
            drawInfoPanel(g,-16,36,16,16,6);
        // Tanks 0 to 3 sit at (26,18), (134,18), (26,72) and (134,72); extractTooltip uses the
        // same formula so hover areas line up.
        for(int i = 0; i < 4; i++)
            drawFluidBar(g,i%2 == 0 ? 26 : 134,i < 2 ? 18 : 72,16,52,be.tanks[i]);
        super.extractLabels(g,mouseX,mouseY);
    }

    // vertical gauge, filled upwards from its bottom edge
    private static void bar(GuiGraphicsExtractor g,int x,int u,int height) {
        // With height 53 the slice starts at y 71 and texture row 53, so its bottom stays at y 124
        // and row 106.
        if (height > 0)
            g.blit(RenderPipelines.GUI_TEXTURED,TEXTURE,x,124-height,u,106-height,7,height,256,256);
    }

    @Override protected void extractTooltip(GuiGraphicsExtractor g,int mouseX,int mouseY) {
        super.extractTooltip(g,mouseX,mouseY);
        AMSBaseBlockEntity be = (AMSBaseBlockEntity) menu.blockEntity();
        for(int i = 0; i < 4; i++)
            drawFluidGaugeInfo(g,mouseX,mouseY,i%2 == 0 ? 26 : 134,i<2 ? 18 : 72,16,52,be.tanks[i]);
        drawElectricityInfo(g,mouseX,mouseY,116,20,7,104,menu.power(),1000000000000000L);
        drawCustomInfoStat(g,mouseX,mouseY,44,18,7,106,List.of(Component.translatable("gui.cytavo.ams.field"),Component.literal(menu.field()+"%")));
        drawCustomInfoStat(g,mouseX,mouseY,53,18,7,106,List.of(Component.translatable("gui.cytavo.ams.efficiency"),Component.literal(menu.efficiency()+"%")));
        drawCustomInfoStat(g,mouseX,mouseY,125,18,7,106,List.of(Component.translatable("gui.cytavo.ams.heat"),Component.literal(menu.heat()+"/5000")));
        // Covers the same 16x16 square at x -16, left of the panel, that drawInfoPanel marks.
        if (!be.resonators) {
            drawCustomInfoStat(g,mouseX,mouseY,-16,36,16,16,-8,52,resolveLines(new String[]{
                    "gui.cytavo.ams.resonator_error.0",
                    "gui.cytavo.ams.resonator_error.1",
                    "gui.cytavo.ams.resonator_error.2"
            }));
        }
    }
}
