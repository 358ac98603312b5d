package com.zalritor.ui.utils;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.IOException;

/**
 * Unpacks a RAR archive (the FSU software package) into a folder, with junrar.
 */
public class RarUtils {

    /** Extracts every entry of rarPath under destPath, opening the archive with password. */
    public static void extract(String rarPath, String destPath, String password) throws IOException, RarException {
        Junrar.extract(rarPath, destPath, password);
    }
}
