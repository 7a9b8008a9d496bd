package de.dalnotra.smartcapture.init;

import android.content.Context;

import de.valvono.AppContext;
import de.valvono.Services;
import de.valvono.internal.services.DSManagerIntern;

import java.io.File;

/**
 * Starts the core before anything is handed to it: the settings bridge copies the shipped assets
 * below the root path and initializes the core there. Once the core reports itself initialized,
 * later calls do nothing.
 */
public class Initializer {

    public static void initialize() {
        if (!DSManagerIntern.isInitialized()) {
            Context context = AppContext.getContext();
            // Same root the app uses: external files, else internal storage.
            File rootFile = context.getExternalFilesDir(null);
            String rootPathName = rootFile == null ? context.getFilesDir().getAbsolutePath() : rootFile.getAbsolutePath();
            Services.getSettings().setRootPath(rootPathName);
        }
    }
}
