/*
 * Builds a Uri for an item: a file Uri when QueuedDownloadManager holds a stored copy, otherwise
 * the item's parsed content URL.
 */
package de.renvivex.andachtsapp.helpers;

import android.net.Uri;

import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;

public class UriHelper {

    public static Uri getUri(Item item) {
        if (QueuedDownloadManager.getInstance().isFileStored(item)) {
            // saved file exists, use it!
            return Uri.fromFile(QueuedDownloadManager.getInstance().getFile(item));
        } else {
            // use contentUrl
            return Uri.parse(item.getContentURL());
        }
    }
}
