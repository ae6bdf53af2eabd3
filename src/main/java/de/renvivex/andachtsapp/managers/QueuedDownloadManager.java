/*
 * Queues downloads with the system DownloadManager into per-content-type folders under the app's
 * external files directory, and finds, names and deletes those files. Every path comes from
 * getContentDir plus a file name, so enqueueFile, isFileStored, getFile and deleteFile resolve to
 * the same location for the same item. setContext must be called before any other method, since
 * each one uses the context or the system service.
 */
package de.renvivex.andachtsapp.managers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.data.Item;

import java.io.File;

public class QueuedDownloadManager {

    private static QueuedDownloadManager instance;

    private Context mContext;
    private DownloadManager mDownloadManager;

    public static QueuedDownloadManager getInstance() {
        if (instance == null) {
            instance = new QueuedDownloadManager();
        }
        return instance;
    }

    private QueuedDownloadManager() {

    }

    public void setContext(Context context) {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void enqueueFile(String URL, String title, String description, String filename, String fileType) {
        // A file that already exists on disk is not downloaded again.
        if (!isFileStored(filename, fileType)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // A notification shows during the download, but the file is kept out of the system
            // Downloads list.
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(mContext, getContentDir(fileType), filename);

            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE);
            // Metered networks are allowed only if the stored preference is true; when it was
            // never set the default false applies.
            request.setAllowedOverMetered(prefs.getBoolean(mContext.getString(R.string.pref_downloads_all), false));

            mDownloadManager.enqueue(request);
        }
    }

    public boolean isFileStored(String filename, String fileType) {
        return getFile(filename, fileType).exists();
    }

    public boolean isFileStored(Item item) {
        return isFileStored(getFileName(item), item.getContentType());
    }

    public File getFile(String filename, String fileType) {
        return new File(mContext.getExternalFilesDir(getContentDir(fileType)), filename);
    }

    public File getFile(Item item) {
        return getFile(getFileName(item), item.getContentType());
    }

    public String getFileName(Item item) {
        // Joins content type, item id and extension, e.g. type audio, id 42 and URL ending in
        // x.mp3 give audio42.mp3.
        return item.getContentType() + item.getItemID() + "." + getExtensionFromURL(item.getDownloadURL());
    }

    public String getExtensionFromURL(String URL){
        // Stays empty for a null or empty URL or one without a dot, which leaves the file name
        // ending in a bare dot.
        String extension = "";
        if (URL != null && !URL.equals("")) {
            int position = URL.lastIndexOf(".");
            if (position != -1) {
                // Takes up to three characters after the last dot. For example, ".../a.mp3?x=1"
                // gives "mp3" and ".../b.ts" gives "ts".
                extension = URL.substring(position + 1, Math.min(position + 4, URL.length()));
            }
        }

        return extension;
    }

    public void deleteFile(Item item) {
        // Deletes only an existing file; the boolean result of delete is not checked.
        if (isFileStored(item)) {
            File file = getFile(item);
            file.delete();
        }
    }

    private String getContentDir(String contentType) {
        // Every literal [TYPE] in the directory resource string is replaced with the type plus a
        // hyphen, so type audio inserts audio-.
        return mContext.getString(R.string.directory_downloads).replace("[TYPE]", contentType.concat("-"));
    }
}
