package com.lanrirex.android.apphelper.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static final int BUFFER_SIZE = 8192;

    /**
     * Writes the given files into one zip at zipPath, each as an entry named by its file name.
     * Paths that are not existing files are skipped. An existing file at zipPath is replaced.
     *
     * @param paths   absolute paths of the files to pack
     * @param zipPath absolute path of the zip to write
     */
    public static void zipFiles(List<String> paths, String zipPath) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (String path : paths) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                zipOut.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                zipOut.closeEntry();
            }
        } finally {
            zipOut.close();
        }
    }
}
