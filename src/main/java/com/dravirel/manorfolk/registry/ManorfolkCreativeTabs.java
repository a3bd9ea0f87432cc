/*
 * Defines the single Manorfolk creative tab, placed after the vanilla functional blocks tab, with
 * the field flag as its icon. Its contents are built lazily by the displayItems callback. The
 * order of accept calls is the order shown in the tab, and the two debugger items appear only when
 * the dev tools marker was found.
 */
package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.field.FieldFlagColor;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "manorfolk");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.manorfolk"))
                    .withTabsBefore(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                    .icon(() -> ManorfolkItems.FIELD_FLAG.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Five stacks of the one flag item are listed, each built by createStack
                        // with a different FieldFlagColor.
                        output.accept(ManorfolkItems.FIELD_FLAG.get().createStack(FieldFlagColor.RED));
                        output.accept(ManorfolkItems.FIELD_FLAG.get().createStack(FieldFlagColor.GREEN));
                        output.accept(ManorfolkItems.FIELD_FLAG.get().createStack(FieldFlagColor.BLUE));
                        output.accept(ManorfolkItems.FIELD_FLAG.get().createStack(FieldFlagColor.YELLOW));
                        output.accept(ManorfolkItems.FIELD_FLAG.get().createStack(FieldFlagColor.WHITE));
                        output.accept(ManorfolkItems.FIELD_ASSIGNMENT_CONTRACT.get());
                        output.accept(ManorfolkItems.FIELD_RELEASE_ORDER.get());
                        output.accept(ManorfolkItems.STEWARDS_TOOL.get());
                        // Without the marker the debugger holders are null, so this guard has to
                        // wrap them or get() would throw a NullPointerException.
                        if (ManorfolkItems.DEV_TOOLS) {
                            output.accept(ManorfolkItems.WORKER_LEVEL_DEBUGGER.get());
                            output.accept(ManorfolkItems.WORKER_HUNGER_DEBUGGER.get());
                        }
                        output.accept(ManorfolkItems.ESTATE_LEDGER.get());
                        output.accept(ManorfolkItems.ESTATE_PANTRY.get());
                        output.accept(ManorfolkItems.WOODEN_BENCH.get());
                        output.accept(ManorfolkItems.CHOPPING_BLOCK.get());
                        output.accept(ManorfolkItems.SAWHORSE.get());
                        output.accept(ManorfolkItems.SHEARING_STAND.get());
                        output.accept(ManorfolkItems.HAND_SAW.get());
                        output.accept(ManorfolkItems.SHEPHERDS_KNIFE.get());
                    })
                    .build());

    private ManorfolkCreativeTabs() {
    }
}
