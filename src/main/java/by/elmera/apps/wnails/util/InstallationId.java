/*
 * Gives a random UUID string per install. The UUID is written once to an "INSTALLATION" file in
 * internal storage, then read back and cached in a static field for the rest of the process.
 */
package by.elmera.apps.wnails.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    /**
     * Null until the first successful call; afterwards every call returns this cached value
     * without touching the file.
     */
    private static String installationId = null;

    /**
     * Synchronized so that two first calls cannot both create and write the file.
     */
    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            final File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // The file is written only when absent, so later launches read the same id back.
                if (!installation.exists())
                    writeIdFile(installation);
                installationId = readIdFile(installation);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, and the cache stays null, so the next
                // call tries again.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read as the id, and its length is taken as an int.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeIdFile(File installation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } catch (IOException e) {
            // A partly written file is not kept as the id.
            installation.delete();
            throw e;
        }
    }
}
