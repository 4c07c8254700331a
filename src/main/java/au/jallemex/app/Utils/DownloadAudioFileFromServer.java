package au.jallemex.app.Utils;

import android.content.Context;
import android.os.Environment;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the voice notes of a discussion on the device while its screen is open: a note is
 * downloaded once into the discussion's temporary audio folder (…/Audio/temp_<id>) and played
 * from there; the screen deletes that folder when it goes to the background, and a deleted
 * message's file is removed at once.
 */
public class DownloadAudioFileFromServer {

    /** The temporary audio folder of the discussion with this id. */
    public static File getAudioFolder(int typeId, Context context) {
        return new File(context.getCacheDir().getPath() + "/" + context.getString(R.string.folder_app_name)
                + "/" + context.getString(R.string.folder_audio) + "/" + "temp_" + typeId);
    }

    /**
     * The local copy of the note at url, downloaded first when it is not there yet; null when it
     * cannot be fetched or stored. Runs the download on the calling thread.
     */
    public static File download(String url, int typeId, Context context) {
        File file = new File(getAudioFolder(typeId, context), url.substring(url.lastIndexOf("/") + 1));
        if (file.exists() && file.length() > 0)
            return file;
        try {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
                return null;
            Response response = MainApplication.client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            file.delete();
            return null;
        }
    }

    /** Deletes the local copy of the note named audioName of the discussion with this id. */
    public static void deleteSpecificFile(int typeId, String audioName, Context context) {
        File file = new File(getAudioFolder(typeId, context), audioName);
        if (file.exists())
            file.delete();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return;
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        fileOrDirectory.delete();
    }
}
