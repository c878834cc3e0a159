package com.bribenor.moneyreader.moneyreader.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file under a target folder, making the folders it needs.
 */
public class UnzipFile {
    private final String zipPath;
    private final String targetFolder;

    public UnzipFile(String zipPath, String targetFolder) {
        this.zipPath = zipPath;
        this.targetFolder = targetFolder;
    }

    /**
     * Returns whether the whole archive was read; failures are logged. An entry that would land
     * outside the target folder is skipped.
     */
    public boolean unzip() {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            String base = new File(targetFolder).getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetFolder, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("UnzipFile", "Cannot unzip " + zipPath, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
