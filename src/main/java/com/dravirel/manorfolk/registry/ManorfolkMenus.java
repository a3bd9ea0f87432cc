/*
 * Registers the Manorfolk container menu types: worker inventory, steward overview, estate ledger,
 * chopping block and shearing stand. Each is built with IMenuTypeExtension.create, whose factory
 * also receives a byte buffer. The server can write extra data when it opens the menu, and the
 * client-side constructor reads it back.
 */
package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.menu.ChoppingBlockMenu;
import com.dravirel.manorfolk.menu.EstateLedgerMenu;
import com.dravirel.manorfolk.menu.ShearingStandMenu;
import com.dravirel.manorfolk.menu.StewardOverviewMenu;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "manorfolk");

    public static final DeferredHolder<MenuType<?>, MenuType<WorkerInventoryMenu>> WORKER_INVENTORY =
            MENUS.register("worker_inventory", () -> IMenuTypeExtension.create(WorkerInventoryMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<StewardOverviewMenu>> STEWARD_OVERVIEW =
            MENUS.register("steward_overview", () -> IMenuTypeExtension.create(StewardOverviewMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<EstateLedgerMenu>> ESTATE_LEDGER =
            MENUS.register("estate_ledger", () -> IMenuTypeExtension.create(EstateLedgerMenu::new));

    private ManorfolkMenus() {
    }

    public static final DeferredHolder<MenuType<?>, MenuType<ChoppingBlockMenu>> CHOPPING_BLOCK =
            MENUS.register("chopping_block", () -> IMenuTypeExtension.create(ChoppingBlockMenu::new));

    /**
     * The registered name is the id that client and server use to match a menu the server opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ShearingStandMenu>> SHEARING_STAND =
            MENUS.register("shearing_stand", () -> IMenuTypeExtension.create(ShearingStandMenu::new));
}
