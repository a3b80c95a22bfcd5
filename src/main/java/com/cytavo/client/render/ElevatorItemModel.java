/*
 * Item model for elevator items, decoded from a single "base" identifier. bake() maps the base
 * path to a Kind and picks the display transforms: surface styles for flat parts, or a size,
 * offset and scale frame for the others. It then builds an ElevatorFrame of mesh parts and wraps
 * one Draw renderer in two DynamicSpecialWrapper models. Scoped sends GUI renders into a tracking
 * render state to the inventory model and all other renders to the world model. Draw precomputes
 * three material variants of the frame, serving both native submits and Flywheel visuals; Visual
 * writes its variant into ElevatorInstances each frame.
 */
package com.cytavo.client.render;

import com.hbm.client.render.DynamicSpecialWrapper;
import com.hbm.client.render.flywheel.ItemVisuals;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/// Item model for the elevator items, choosing the part and display poses from the base model path.
public record ElevatorItemModel(Identifier base) implements ItemModel.Unbaked {
    /**
     * The JSON form is an object with one "base" field holding the identifier, which maps directly
     * to the record component.
     */
    public static final MapCodec<ElevatorItemModel> MAP_CODEC = Identifier.CODEC.fieldOf("base")
            .xmap(ElevatorItemModel::new,ElevatorItemModel::base);
    @Override public void resolveDependencies(ResolvableModel.Resolver resolver) { resolver.markDependency(base); }
    @Override public MapCodec<? extends ItemModel.Unbaked> type() { return MAP_CODEC; }

    @Override
    public ItemModel bake(ItemModel.BakingContext context,Matrix4fc transform) {
        // Only the cytavo namespace is accepted, and the path alone picks the Kind. Any other path
        // fails at bake time.
        if (!base.getNamespace().equals("cytavo")) throw new IllegalArgumentException("Foreign elevator item " + base);
        Kind kind = switch (base.getPath()) {
            case "item/ev_spawn" -> Kind.CABIN;
            case "item/weight_spawn" -> Kind.WEIGHT;
            case "item/elevator_pulley" -> Kind.PULLEY;
            case "item/elevator_buffer" -> Kind.BUFFER;
            case "item/elevator_s6floor" -> Kind.S6_FLOOR;
            case "item/elevator_skyliftfloor" -> Kind.SKYLIFT_FLOOR;
            case "item/ev_s6floor" -> Kind.FLOOR;
            case "item/ev_s6ceiling" -> Kind.CEILING;
            case "item/ev_s6door" -> Kind.S6_DOOR;
            case "item/ev_s6wall" -> Kind.WALL;
            case "item/ev_s6window" -> Kind.WINDOW;
            case "item/ev_skyliftdoor" -> Kind.SKYLIFT_DOOR;
            default -> throw new IllegalArgumentException("Unknown elevator item model " + base);
        };
        Map<ItemDisplayContext,Matrix4f> styles = switch (kind) {
            case FLOOR -> ElevatorItemFrames.style(ElevatorItemFrames.Surface.FLOOR);
            case WALL,WINDOW,S6_DOOR,SKYLIFT_DOOR -> ElevatorItemFrames.style(ElevatorItemFrames.Surface.WALL);
            case CEILING -> ElevatorItemFrames.style(ElevatorItemFrames.Surface.CEILING);
            // The six non-flat kinds get a frame built from their size, offset and scale. PULLEY,
            // for example, passes size 11.0, offset 0.1 and an identity scale of 1.
            default -> CytavoItemFrames.local(kind.size,kind.offset,new Matrix4f().scaling(kind.scale));
        };
        ElevatorFrame frame = frame(kind);
        // True exactly for the kinds that use surface styles; Draw turns it into the unlit flag of
        // the inventory GUI material.
        boolean style = switch (kind) {
            case FLOOR,WALL,WINDOW,CEILING,S6_DOOR,SKYLIFT_DOOR -> true;
            default -> false;
        };
        Draw draw = new Draw(frame,style);
        ModelRenderProperties properties = DynamicSpecialWrapper.properties(context,base);
        // Both wrappers share the same Draw, properties, styles and transform. They differ only in
        // the argument: the world model uses the cached per-context Argument, and the inventory
        // model always uses INVENTORY.
        ItemModel world = new DynamicSpecialWrapper<Argument>(draw,(stack,display,owner) -> Argument.world(display),
                false,properties,styles,transform);
        ItemModel inventory = new DynamicSpecialWrapper<Argument>(draw,(stack,display,owner) -> Argument.INVENTORY,
                false,properties,styles,transform);
        return new Scoped(world,inventory);
    }

    public enum Kind {
        CABIN(5.2,-0.05,0.5f),WEIGHT(4.2,-0.22,0.5f),PULLEY(11.0,0.1,1),BUFFER(11.2,-0.22,0.5f),
        S6_FLOOR(9.3,-0.15,1),SKYLIFT_FLOOR(9.3,-0.15,1),FLOOR,WALL,WINDOW,CEILING,S6_DOOR,SKYLIFT_DOOR;
        final double size,offset;final float scale;
        /**
         * Flat kinds take the defaults (0, 0, 1), which bake() never reads because they use
         * surface styles instead.
         */
        Kind() { this(0,0,1); }
        Kind(double size,double offset,float scale) { this.size = size; this.offset = offset; this.scale = scale; }
    }

    public record Argument(ItemDisplayContext display,boolean inventoryGui) {
        /**
         * One Argument per display context, indexed by ordinal, so world() returns shared
         * instances without allocating.
         */
        private static final Argument[] WORLD = Arrays.stream(ItemDisplayContext.values())
                .map(display -> new Argument(display,false)).toArray(Argument[]::new);
        /**
         * The only Argument with inventoryGui set; Draw.frame() rejects it under any context other
         * than GUI.
         */
        static final Argument INVENTORY = new Argument(ItemDisplayContext.GUI,true);
        static Argument world(ItemDisplayContext display) { return WORLD[display.ordinal()]; }
    }

    /**
     * Every part is added with the same identity matrix pose. The two floor kinds differ only in
     * textures: the skylift frames use "skylift/door" and its doors "skylift/door_color", while S6
     * uses "s6/door" for both.
     */
    public static ElevatorFrame frame(Kind kind) {
        ElevatorFrame.Builder frame = new ElevatorFrame.Builder();
        Matrix4f pose = new Matrix4f();
        switch (kind) {
            case CABIN -> frame.part("otis_s6","Frames",ElevatorMeshes.SUPPORT,pose);
            case WEIGHT -> frame.part("weight","Weight",ElevatorMeshes.SUPPORT,pose);
            case PULLEY -> {
                frame.part("pulley","Floor",ElevatorMeshes.CONCRETE,pose);
                frame.part("pulley","Inlet",ElevatorMeshes.texture("elevator_cable"),pose);
                frame.part("pulley","Motor",ElevatorMeshes.texture("motor"),pose);
                frame.part("pulley","Support",ElevatorMeshes.SUPPORT,pose);
                frame.part("pulley","Pulley",ElevatorMeshes.SUPPORT,pose);
            }
            case BUFFER -> {
                for (String part : new String[]{"Move","Scale","Base"})
                    frame.part("buffer",part,ElevatorMeshes.texture("buffer"),pose);
            }
            case S6_FLOOR,SKYLIFT_FLOOR -> {
                boolean skylift = kind == Kind.SKYLIFT_FLOOR;
                frame.part("floor_walled","Wall",ElevatorMeshes.STEEL,pose);
                frame.part("floor_walled","Frames",
                        ElevatorMeshes.texture(skylift ? "skylift/door" : "s6/door"),pose);
                Identifier door = ElevatorMeshes.texture(skylift ? "skylift/door_color" : "s6/door");
                frame.part("floor_walled","DoorL",door,pose);
                frame.part("floor_walled","DoorR",door,pose);
            }
            case FLOOR -> {
                frame.part("otis_s6","FloorSide",ElevatorMeshes.SUPPORT,pose);
                frame.part("otis_s6","Floor",ElevatorMeshes.texture("s6/floor"),pose);
            }
            case WALL,WINDOW -> {
                frame.part("otis_s6","WallFrames",ElevatorMeshes.SUPPORT,pose);
                // Walls and windows differ only in the panel texture, which is shared by the inner
                // and outer faces.
                Identifier panel = ElevatorMeshes.texture(kind == Kind.WINDOW ? "s6/window" : "s6/wall");
                frame.part("otis_s6","WallIn",panel,pose);
                frame.part("otis_s6","WallOut",panel,pose);
            }
            case CEILING -> {
                frame.part("otis_s6","CeilingSide",ElevatorMeshes.SUPPORT,pose);
                frame.part("otis_s6","Ceiling",ElevatorMeshes.texture("s6/ceiling"),pose);
            }
            case S6_DOOR,SKYLIFT_DOOR -> ElevatorFrames.door(frame,pose,kind == Kind.SKYLIFT_DOOR,0,0," 1",true,true);
        }
        return frame.build();
    }

    /// Renders the item with a material per context: third-person hands and the head are drawn
    /// without face culling, the inventory GUI gets its own material.
    private static final class Draw implements SpecialModelRenderer<Argument>, ItemVisuals.Factory<Argument> {
        private final ElevatorFrame gui,culled,unculled;
        Draw(ElevatorFrame frame,boolean style) {
            // Only the inventory GUI material of flat parts is unlit.
            gui = material(frame,true,true,style);
            // Both world materials are always lit; they differ only in face culling.
            culled = material(frame,false,true,false);
            unculled = material(frame,false,false,false);
        }
        /**
         * Copies every draw with its key converted by item(gui, cull, unlit), keeping pose and
         * colour; the labels list is shared with the source frame.
         */
        private static ElevatorFrame material(ElevatorFrame frame,boolean gui,boolean cull,boolean unlit) {
            ArrayList<ElevatorFrame.Draw> draws = new ArrayList<>();
            for (ElevatorFrame.Draw draw : frame.draws())
                draws.add(new ElevatorFrame.Draw(draw.key().item(gui,cull,unlit),draw.pose(),draw.color()));
            return new ElevatorFrame(List.copyOf(draws),frame.labels());
        }
        private ElevatorFrame frame(Argument argument) {
            // Inventory arguments yield the GUI material. World arguments yield the unculled
            // material for the third-person hands and the head, and the culled material for every
            // other context.
            if (argument.inventoryGui()) {
                if (argument.display() != ItemDisplayContext.GUI)
                    throw new IllegalArgumentException("Inventory elevator item outside GUI context");
                return gui;
            }
            return switch (argument.display()) {
                case THIRD_PERSON_LEFT_HAND,THIRD_PERSON_RIGHT_HAND,HEAD -> unculled;
                default -> culled;
            };
        }
        /**
         * Returns the NONE world argument for any stack.
         */
        @Override public Argument extractArgument(ItemStack stack) { return Argument.world(ItemDisplayContext.NONE); }
        @Override public void submit(@Nullable Argument argument,PoseStack stack,SubmitNodeCollector collector,
                                     int light,int overlay,boolean glint,int outline) {
            ElevatorNative.submit(frame(argument),stack,collector,Minecraft.getInstance().font,light);
        }
        @Override public void getExtents(Consumer<Vector3fc> output) {
            // Extents come from the culled variant only. The corner index picks min or max per
            // axis by bit: index 5 (binary 101) is (maxX, minY, maxZ).
            AABB box = culled.bounds();
            // The eight corners of the culled frame's bounds.
            for (int index = 0; index < 8; index++) output.accept(new Vector3f(
                    (float)((index & 1) == 0 ? box.minX : box.maxX),
                    (float)((index & 2) == 0 ? box.minY : box.maxY),
                    (float)((index & 4) == 0 ? box.minZ : box.maxZ)));
        }
        @Override public ItemStackVisual createVisual(VisualizationContext context,@Nullable Argument argument,
                                                      ItemStack stack,ItemDisplayContext display,@Nullable ItemOwner owner) {
            // Inventory arguments are drawn only through submit(), never as Flywheel visuals.
            if (argument.inventoryGui()) throw new IllegalArgumentException("Inventory elevator item is owned by the native GUI compositor");
            return new Visual(context,frame(argument));
        }
    }

    private static final class Visual implements ItemStackVisual {
        private final ElevatorFrame frame;private final ElevatorInstances parts;
        Visual(VisualizationContext context,ElevatorFrame frame) {
            this.frame = frame;
            parts = new ElevatorInstances(context.instancerProvider());
        }
        @Override public boolean update(ItemStack stack) { return true; }
        @Override public void beginFrame(Matrix4fc origin,int light,int overlay,float partialTick) {
            // Called every frame; ElevatorInstances skips slots whose pose and light are
            // unchanged.
            parts.write(frame,origin,light);
        }
        @Override public void hide() { parts.hide(); }
        @Override public void delete() { parts.delete(); }
    }
    /**
     * The inventory model is chosen only when the context is GUI and the output is a
     * TrackingItemStackRenderState. A GUI render into any other state goes through the world model
     * with the GUI world argument, which selects the culled material.
     */
    private record Scoped(ItemModel world,ItemModel inventory) implements ItemModel {
        @Override public void update(ItemStackRenderState output,ItemStack stack,ItemModelResolver resolver,
                                     ItemDisplayContext display,@Nullable ClientLevel level,
                                     @Nullable ItemOwner owner,int seed) {
            (display == ItemDisplayContext.GUI && output instanceof TrackingItemStackRenderState ?
                    inventory : world).update(output,stack,resolver,display,level,owner,seed);
        }
    }
}
