// Stand-in for the host class net.neoforged.fml.loading.FMLPaths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    /** Game dir: system property {@code host.gamedir} or ./run; config dir: {@code host.configdir} or ./run/config. */
    public Path get() {
        Path game = Path.of(System.getProperty("host.gamedir", "run"));
        return this == GAMEDIR ? game : Path.of(System.getProperty("host.configdir", game.resolve("config").toString()));
    }
}
