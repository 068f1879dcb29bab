/*
 * Holds the SDK version and native library file name, and picks a data directory. The first
 * candidate is workspace plus "/titan-<package>", the second is the same suffix under external
 * storage, and the last is the app's internal files directory, which is returned without any
 * check.
 */
package titan.sdk.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TitanConfig {
    public static final String VERSION = "1.6.13";
    public static final String NATIVE_SONAME = "libtitan.so";

    /**
     * mkdir creates only the last path level, so a missing parent fails the check and the caller
     * moves on to the next candidate.
     */
    private static boolean checkWorkspace(final String pDir) {
        File f = new File(pDir);

        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Throwable t) {

            }
        }

        return f.exists() && f.canRead() && f.canWrite() && f.canExecute();
    }

    public static String getAppDataDirectory(final Context context, final String workspace) {
        String suffix = "/titan-" + context.getPackageName();

        // An empty workspace skips straight to the external storage candidate.
        if (!"".equals(workspace)) {
            String toTest = workspace + suffix;
            if (checkWorkspace(toTest)) {
                return toTest;
            }
        }

        String toTest = Environment.getExternalStorageDirectory().getAbsolutePath() + suffix;
        if (checkWorkspace(toTest)) {
            return toTest;
        }

        return context.getFilesDir().getAbsolutePath();
    }
}
