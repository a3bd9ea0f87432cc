package com.dravirel.manorfolk.mixin;

import com.dravirel.manorfolk.villager.ShepherdGateManager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a shepherd's path search pass his own pen gates, shut or not, as open doors;
 * {@code ShepherdGateManager.tick} opens them as he walks through and closes them behind him.
 */
@Mixin(WalkNodeEvaluator.class)
public abstract class ShepherdGatePathMixin {

    @Inject(method = "getPathTypeOfMob", at = @At("HEAD"), cancellable = true)
    private void manorfolk$ownGateIsOpen(PathfindingContext context, int x, int y, int z, Mob mob,
            CallbackInfoReturnable<PathType> cir) {
        if (ShepherdGateManager.isOwnGate(mob, x, y, z)) cir.setReturnValue(PathType.DOOR_OPEN);
    }
}
