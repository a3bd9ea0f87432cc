package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.ManorfolkConfig;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Opens NeoForge's standard config screen for our {@link ManorfolkConfig} from the mods list.
 *
 * <p>The section screen's "Default" button is replaced by one that resets every value in
 * {@link ManorfolkConfig#all()} to its default as a single undoable step.
 */
public final class ManorfolkConfigScreen {

    private ManorfolkConfigScreen() {}

    /** The {@link net.neoforged.neoforge.client.gui.IConfigScreenFactory} body. */
    public static Screen create(ModContainer mod, Screen parent) {
        // Settings::new builds every section screen, so each section gets the replaced reset
        // button.
        return new ConfigurationScreen(mod, parent, Settings::new);
    }

    /** Section screen whose reset button covers all of our config values. */
    private static final class Settings extends ConfigurationScreen.ConfigurationSectionScreen {

        Settings(ConfigurationScreen parent, ModConfig.Type type, ModConfig modConfig, Component titleKey) {
            super(parent, type, modConfig, titleKey);
        }

        @Override
        protected ConfigurationScreen.ConfigurationSectionScreen rebuild() {
            super.rebuild();
            // Add the undo/reset row once, after the list exists.
            if (list != null && resetButton == null) {
                createUndoButton();
                createResetButton();
            }
            return this;
        }

        @Override
        protected void createResetButton() {
            resetButton = Button.builder(
                            Component.translatable("manorfolk.configuration.default"),
                            btn -> {
                                // All steps go into one list so that a single undo restores every
                                // value together.
                                var undoStack = new ArrayList<ConfigurationScreen.UndoManager.Step<?>>();
                                for (var v : ManorfolkConfig.all()) undoStack.add(stepFor(v));
                                undoManager.add(undoStack);
                                changed = true;
                                // The cache is cleared so the rebuild shows the new values instead
                                // of the cached entries.
                                sectionCache.clear();
                                rebuild();
                            })
                    .tooltip(Tooltip.create(
                            Component.translatable("manorfolk.configuration.default.tooltip")))
                    .width(120).build();
        }

        /**
         * Raw types are used because each config value has its own element type.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private ConfigurationScreen.UndoManager.Step<?> stepFor(ModConfigSpec.ConfigValue value) {
            // The step applies the default, and its undo restores this value, so it must be read
            // before anything changes it.
            Object old = value.getRaw();
            return undoManager.step(
                    v -> { value.set(v); changed = true; sectionCache.clear(); },
                    value.getDefault(),
                    v -> { value.set(v); changed = true; sectionCache.clear(); },
                    old
            );
        }

        /**
         * Objects.equals also treats a null value and a null default as equal.
         */
        @Override
        protected boolean isAnyNondefault() {
            // Compare our values against their defaults directly.
            return ManorfolkConfig.all().stream()
                    .anyMatch(v -> !Objects.equals(v.getRaw(), v.getDefault()));
        }
    }
}
