/*
 * Binds each Item to a list row, choosing the main button's icon and click action from the content
 * type ("text", "audio", "video"), then replacing both with a purchase button when the item has an
 * unpurchased SKU. Audio rows work with the shared MediaPlayerManager singleton: the row whose id
 * matches the manager's current id shows the inline player, and updateLastItem resets the
 * previously playing row through the IItemChanged callback. Favorite changes go through
 * DataManager and confirmation dialogs. Sharing shortens a link with a Retrofit service and falls
 * back to the long link on failure. Audio rows cast the context to ActivityMain, so it must be
 * one.
 */
package de.renvivex.andachtsapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivityText;
import de.renvivex.andachtsapp.activities.ActivityVideoRefactored;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.data.ShortURL;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.helpers.UriHelper;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.MediaPlayerManager;
import de.renvivex.andachtsapp.managers.PurchaseManager;
import de.renvivex.andachtsapp.managers.QueuedDownloadManager;
import de.renvivex.andachtsapp.util.IabHelper;
import de.renvivex.andachtsapp.util.IabResult;
import de.renvivex.andachtsapp.util.Purchase;
import de.renvivex.andachtsapp.views.AudioPlayerView;
import de.renvivex.andachtsapp.webservice.UrlShortenerService;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Adapter for list of items
 */

public class ItemAdapter extends ArrayAdapter<Item> {

    /**
     * Prefix of the shared link; shareItem appends itemID_confessionID_entityID, so item 12,
     * confession 3, entity 7 gives ".../andachtsId/12_3_7".
     */
    private static final String BASE_SHARE_URL = "http://app.andachten.example/app-forward.html?link=andachtsId/";
    /**
     * "[TITLE]" is replaced by the item title, and the short or long link is appended after the
     * trailing space.
     */
    private static final String SHARE_TEXT = "Ich habe mir gerade die Andacht \"[TITLE]\" mit der AndachtsApp angesehen und wollte sie Dir empfehlen! ";

    private Context mContext;
    /**
     * Backs getCount and getItem directly, so removing from it in favorites mode shrinks the
     * visible list.
     */
    private List<Item> mItems;
    /**
     * Inline player of the row whose audio was last started from this adapter; nothing here clears
     * it when playback ends.
     */
    private AudioPlayerView mCurrentPlayer;
    /**
     * When true, a confirmed favorite removal also drops the item from mItems; set through
     * setFavoritesAdapter.
     */
    private boolean mFavoritesAdapter = false;

    /**
     * Told about favorite changes, and asked for the row view at a position when another item
     * starts playing; a null view is tolerated.
     */
    private IItemChanged mItemChangedCallback;

    public ItemAdapter(Context context, List<Item> objects, IItemChanged iItemChanged) {
        super(context, R.layout.list_item, objects);
        mItemChangedCallback = iItemChanged;
        mContext = context;
        mItems = objects;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's own id rather than its position.
        return getItem(position).getItemID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Item item = getItem(position);
        final QueuedDownloadManager downloadManager = QueuedDownloadManager.getInstance();

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }

        // A fresh holder is filled on every bind and is never stored as the tag, so each call
        // repeats the findViewById lookups.
        final ViewHolder holder = new ViewHolder();
        holder.button = (ImageView) convertView.findViewById(R.id.button);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.subtitle);
        holder.textIcon = (ImageView) convertView.findViewById(R.id.text_icon);
        holder.audioPlayer = (AudioPlayerView) convertView.findViewById(R.id.layout_item_audioplayer);
        holder.favorite = (CheckBox) convertView.findViewById(R.id.favorite);
        holder.favoriteLayout = convertView.findViewById(R.id.favorite_layout);
        holder.share = (ImageView) convertView.findViewById(R.id.share);
        holder.currentID = item.getItemID();

        // Marks the row with its item id, for example "item42".
        convertView.setTag("item" + item.getItemID());

        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubtitle());

        // Text icon behavior
        if (item.getContentType().equals("text")) {
            holder.button.setImageResource(R.drawable.ico_text);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the button here and the row click further down open the same text
                    // screen with title, subtitle and text.
                    Intent intent = new Intent(mContext, ActivityText.class);
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("subtitle", item.getSubtitle());
                    intent.putExtra("text", item.getText());
                    ActivityMain.setShowTextActivity(true);
                    mContext.startActivity(intent);
                }
            });
        }

        // Audio player behavior
        if (item.getContentType().equals("audio")) {
            final MediaPlayerManager manager = MediaPlayerManager.getInstance();
            holder.button.setImageResource(R.drawable.ico_audio);

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Offline playback is allowed only for locally stored files; otherwise a toast
                    // is shown and the player is left untouched.
                    if (DataManager.getInstance().isDeviceOffline()) {
                        if (downloadManager.isFileStored(item)) {
                            // proceed
                        } else {
                            showErrorToast();
                            return;
                        }
                    }

                    // A click on the item already loaded only toggles pause and play; the event is
                    // tracked on resume, not on pause.
                    if (manager.getItemID() == item.getItemID()) {
                        // user toggles the current file
                        if (manager.isPaused()) {
                            holder.button.setImageResource(R.drawable.ico_pause);
                            manager.play();
                            TrackingHelper.trackEvent(
                                    TrackingHelper.CATEGORY.Andacht,
                                    "Angehoert",
                                    item.getTitle(),
                                    null
                            );
                        } else {
                            holder.button.setImageResource(R.drawable.ico_audio);
                            manager.pause();
                        }
                    } else {
                        // play new file
                        holder.subTitle.setVisibility(View.GONE);
                        holder.audioPlayer.setVisibility(View.VISIBLE);
                        manager.setPlayerView(holder.audioPlayer);
                        mCurrentPlayer = holder.audioPlayer;
                        // Must run before setItemID: updateLastItem reads the manager's current id
                        // to find the old row, and setting the new id first would make both
                        // positions equal and skip the reset.
                        updateLastItem(item.getItemID());
                        manager.setItemID(item.getItemID());
                        manager.setTitle(item.getTitle());
                        manager.setCallback((ActivityMain) mContext);
                        // The URI comes from UriHelper, so a stored file or a remote address may
                        // be loaded depending on that helper.
                        manager.loadURL(UriHelper.getUri(item).toString());
                        holder.button.setImageResource(R.drawable.ico_pause);
                        TrackingHelper.trackEvent(
                                TrackingHelper.CATEGORY.Andacht,
                                "Angehoert",
                                item.getTitle(),
                                null
                        );
                    }

                    // check any other playing
                    ((ActivityMain) mContext).checkAudioPlayer(false);
                }
            });

            // Rebinding the row of the loaded item also asks the activity to check the player.
            if (manager.getItemID() == item.getItemID()) {
                ((ActivityMain) mContext).checkAudioPlayer(false);
            }
        }

        // If this is the current audiofile, load the relevant data
        // and show it in the ViewHolder
        if (MediaPlayerManager.getInstance().getItemID() == item.getItemID() && !MediaPlayerManager.getInstance().isFinished()) {
            MediaPlayerManager manager = MediaPlayerManager.getInstance();
            holder.audioPlayer.setVisibility(View.VISIBLE);
            holder.subTitle.setVisibility(View.GONE);
            if (manager.isPlaying()) {
                holder.button.setImageResource(R.drawable.ico_pause);
            } else {
                holder.button.setImageResource(R.drawable.ico_audio);
            }
            holder.audioPlayer.setProgress(MediaPlayerManager.getInstance().getProgress());
            holder.audioPlayer.setDuration(MediaPlayerManager.getInstance().getDuration());
        } else {
            // Every other row hides the inline player and shows its subtitle again.
            holder.audioPlayer.setVisibility(View.GONE);
            holder.subTitle.setVisibility(View.VISIBLE);
        }

        // Video icon behavior
        if (item.getContentType().equals("video")) {
            holder.button.setImageResource(R.drawable.ico_play);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same offline rule as audio: only a stored file may be opened.
                    if (DataManager.getInstance().isDeviceOffline()) {
                        if (downloadManager.isFileStored(item)) {
                            // proceed
                        } else {
                            showErrorToast();
                            return;
                        }
                    }
                    // Audio playing in the list is stopped before the video screen starts.
                    if (MediaPlayerManager.getInstance().isPlaying()) {
                        MediaPlayerManager.getInstance().cancelledByUser();
                    }
                    final Intent intent = new Intent(mContext, ActivityVideoRefactored.class);
                    final Uri uri = UriHelper.getUri(item);
                    // The video screen gets the URI, the item itself and whether the file is
                    // already stored.
                    intent.setData(uri).putExtra("item", item)
                            .putExtra("already_downloaded",
                                    QueuedDownloadManager.getInstance().isFileStored(item));
                    mContext.startActivity(intent);
                }
            });
        }

        // show purchase button on paid but not purchased items
        final String sku = item.getIapIDdroid();
        if (sku != null && !sku.equals("")
                && !PurchaseManager.getInstance().isItemPurchased(sku)) {
            holder.button.setImageResource(R.drawable.ico_basket);
            // open payment dialog
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseManager.getInstance().buyItem(sku,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result,
                                                                  Purchase info) {
                                    // Rows are rebound on a success for this SKU or when the
                                    // response code is 7, so the button is rebuilt from the
                                    // purchase state.
                                    if ((result.isSuccess()
                                            && info.getSku().equals(sku))
                                            || result.getResponse() == 7) {
                                        notifyDataSetChanged();
                                    }
                                    // Tracking depends only on success, not on the SKU matching.
                                    if (result.isSuccess()) {
                                        TrackingHelper.trackEvent(
                                                TrackingHelper.CATEGORY.IAP,
                                                "Paket gekauft",
                                                item.getTitle(), null);
                                    }
                                }
                            });
                }
            });
        }

        // Text view
        if (item.getText().length() > 0) {
            // Show text icon
            if (!item.getContentType().equals("text")) {
                holder.textIcon.setVisibility(View.VISIBLE);
            } else {
                holder.textIcon.setVisibility(View.GONE);
            }
            // Start text activity
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivityText.class);
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("subtitle", item.getSubtitle());
                    intent.putExtra("text", item.getText());
                    ActivityMain.setShowTextActivity(true);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.textIcon.setVisibility(View.GONE);
            // A recycled row may still carry the listener of an item with text.
            convertView.setOnClickListener(null);
        }

        // Favorite icon
        holder.favorite.setChecked(DataManager.getInstance().isItemFavorited(item));
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // At click time isChecked already holds the new state.
                if (holder.favorite.isChecked()) {
                    addItemToFavorites(item);
                } else {
                    removeItemFromFavorites(item);
                }
            }
        });

        // Share icon
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareItem(item);
            }
        });

        // Animate the item
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_in);
        convertView.startAnimation(animation);

        return convertView;
    }

    public AudioPlayerView getCurrentPlayer() {
        return mCurrentPlayer;
    }

    /**
     * Tracks, stores the favorite, notifies the callback, then may offer or start a download.
     */
    private void addItemToFavorites(Item item) {
        TrackingHelper.trackEvent(
                TrackingHelper.CATEGORY.Andacht,
                "Favorisiert",
                item.getTitle(),
                null
        );
        DataManager.getInstance().addFavorite(item);
        mItemChangedCallback.onItemChanged();
        showDownloadDialog(item);
    }

    /**
     * Called with the new id before the manager's id changes. If the old item is in this list at a
     * different position, its visible row gets the audio icon back and its player hidden; the
     * subtitle returns on its next bind. Example: old item at position 2, new at 5, so the view
     * for 2 is reset. Positions are -1 when the id is not found.
     */
    public void updateLastItem(int newItem) {

        int newItemPosition = getItemPosition(newItem);
        int currentItemPosition = getItemPosition(MediaPlayerManager.getInstance().getItemID());

        if (newItemPosition != currentItemPosition) {
            if (currentItemPosition != -1) {
                final View oldView = mItemChangedCallback.onNewItemIsPlaying(currentItemPosition);
                if (oldView != null) {
                    ImageView oldButton = (ImageView) oldView.findViewById(R.id.button);
                    oldButton.setImageResource(R.drawable.ico_audio);
                    oldView.findViewById(R.id.layout_item_audioplayer).setVisibility(View.GONE);
                }
                MediaPlayerManager manager = MediaPlayerManager.getInstance();
                // Duration and progress are refreshed only once the player is prepared.
                if (manager.isPrepared()) {
                    manager.updateDuration();
                    manager.updateProgress();
                }
            }
        }
    }

    /**
     * The "dirty" preference records that the question was answered. Until then a dialog asks,
     * storing the answer in pref_downloads and enqueueing on yes. Afterwards a favorite is
     * enqueued only if pref_downloads is true. Dismissing the dialog sets neither flag, so it
     * appears again on the next favorite.
     */
    private void showDownloadDialog(final Item item) {
        final QueuedDownloadManager downloadManager = QueuedDownloadManager.getInstance();
        final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // ask once whether favorites should be downloaded automatically
        if (!prefs.getBoolean(mContext.getString(R.string.pref_download_video_dirty), false)) {
            new AlertDialog.Builder(mContext)
                    .setMessage("Wollen Sie favorisierte Andachten automatisch herunterladen?")
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean(mContext.getString(R.string.pref_downloads), false);
                            editor.putBoolean(mContext.getString(R.string.pref_download_video_dirty), true);
                            editor.apply();
                        }
                    })
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor.putBoolean(mContext.getString(R.string.pref_downloads), true);
                            editor.putBoolean(mContext.getString(R.string.pref_download_video_dirty), true);
                            editor.commit();
                            // Download address, title, app name as description, file name from the
                            // download manager, and content type.
                            downloadManager.enqueueFile(item.getDownloadURL(), item.getTitle(), mContext.getString(R.string.app_name), downloadManager.getFileName(item), item.getContentType());
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else if (prefs.getBoolean(mContext.getString(R.string.pref_downloads), false)) {
            downloadManager.enqueueFile(item.getDownloadURL(), item.getTitle(), mContext.getString(R.string.app_name), downloadManager.getFileName(item), item.getContentType());
        }
    }

    /**
     * Cancelling, with the button or by dismissing the dialog, rebinds the rows so the checkbox
     * returns to checked, because the item is still stored as a favorite.
     */
    private void removeItemFromFavorites(final Item item) {
        new AlertDialog.Builder(mContext)
                .setMessage("Soll die Andacht aus der Favoritenliste entfernt werden?")
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDataSetChanged();
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In favorites mode the item leaves mItems before notifyDataSetChanged, so
                        // the redraw no longer shows it.
                        DataManager.getInstance().removeFavorite(item);

                        if (mFavoritesAdapter) {
                            mItems.remove(item);
                        }

                        ItemAdapter.this.notifyDataSetChanged();
                        mItemChangedCallback.onItemChanged();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyDataSetChanged();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds a plain-text send intent and a Retrofit client whose endpoint is the
     * "andachtsapp.shortener" system property, defaulting to googleapis.com, with full logging and
     * a Gson converter that does not escape HTML.
     */
    private void shareItem(final Item item) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // set up retrofit
        final RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("andachtsapp.shortener", "https://www.googleapis.com"))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(
                        new GsonBuilder().disableHtmlEscaping().create()))
                .build();

        // Log usage
        TrackingHelper.trackScreenView("//FragmentItemList/ALL", "Druck auf Share-Button");
        TrackingHelper.trackEvent(
                TrackingHelper.CATEGORY.Andacht,
                "Geteilt",
                item.getTitle(),
                null
        );

        // build the uri the user wants to share
        UrlShortenerService urlShortenerService = retrofit.create(UrlShortenerService.class);
        // The long link that is shortened, and that is also shared unchanged when shortening
        // fails.
        final String url = BASE_SHARE_URL + item.getItemID() + "_" + item.getConfessionID() + "_" + item.getEntityID();
        // Both outcomes open the share chooser, so a shortener failure never blocks sharing;
        // success appends the returned ID instead of the long link.
        urlShortenerService.shortenUrl(new ShortURL().setLongUrl(url), new Callback<ShortURL>() {
            @Override
            public void success(ShortURL shortURL, Response response) {
                Log.d(this.getClass().getSimpleName(), "successfully shortened url");
                intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT.replace("[TITLE]", item.getTitle()) + shortURL.getID());
                mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_prompt)));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(this.getClass().getSimpleName(), retrofitError.toString());
                intent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT.replace("[TITLE]", item.getTitle()) + url);
                mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_prompt)));
            }
        });
    }


    private void showErrorToast() {
        Toast.makeText(mContext, R.string.error_offline, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ItemAdapter setFavoritesAdapter(boolean value) {
        mFavoritesAdapter = value;
        return this;
    }

    /**
     * Holds the row's child views for a single bind.
     */
    public static class ViewHolder {
        ImageView button;
        TextView title;
        TextView subTitle;
        ImageView textIcon;
        AudioPlayerView audioPlayer;
        CheckBox favorite;
        View favoriteLayout;
        ImageView share;
        int currentID;
    }

    /**
     * Implemented by the list's host: onItemChanged after favorite changes, onNewItemIsPlaying to
     * get the view of a row position.
     */
    public static interface IItemChanged {
        public void onItemChanged();

        public View onNewItemIsPlaying(int position);
    }

    /**
     * Linear scan returning the first position with this id, or -1 when none matches or mItems is
     * null; for ids 7, 9, 4, looking up 9 gives 1.
     */
    public int getItemPosition(int itemID) {

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).getItemID() == itemID) {
                    return i;
                }
            }
        }
        return -1;
    }
}
