/*
 * Shows one row per purchasable pack, where each pack is a list of items and the row is built from
 * the first item only. getView picks a background in one of three ways: the category's web image,
 * a drawable id stored earlier, or a random bundled default whose id is then written back into the
 * category. It fills the title and text and wires two clicks. The text opens the full-text screen.
 * The button starts a purchase through PurchaseManager, whose callback asks the main activity to
 * show the pack.
 */
package de.renvivex.andachtsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.activities.ActivityText;
import de.renvivex.andachtsapp.data.Category;
import de.renvivex.andachtsapp.data.Item;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.PurchaseManager;
import de.renvivex.andachtsapp.util.IabHelper;
import de.renvivex.andachtsapp.util.IabResult;
import de.renvivex.andachtsapp.util.Purchase;

import java.util.ArrayList;
import java.util.Random;

public class PurchasePacksAdapter extends BaseAdapter {

	private Context	mContext;

	/**
	 * Each inner list is one pack. getView reads index 0, so an empty inner list throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<Item>> mItems;

	public PurchasePacksAdapter(Context context, ArrayList<ArrayList<Item>> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ArrayList<Item> getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// ArrayList.hashCode combines the elements' hash codes, so the id follows the pack's
		// contents rather than its position, and two packs can share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		// A recycled row keeps its old listeners and texts until the steps below overwrite each of
		// them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.purchase_item, viewGroup, false);
		}

		final Item firstItem = getItem(position).get(0);
		Category category = null;

		// Only the first category id is looked up. An item with no ids, or an id DataManager does
		// not know, leaves category null and takes the default-image branch.
		if (firstItem.getCatID().length > 0) {
			category = DataManager.getInstance().getCategoryById(firstItem.getCatID()[0]);
		}

		// load stored or default image
		if (category == null || category.getImageURL() == null || category.getImageURL().equals("")) {
			// no image available -> load random default image
			Random ran = new Random();
			// nextInt(10) + 1 gives 1 to 10, so a draw of 0 names "cat_default_tablet_1".
			String resName = "cat_default_tablet_" + (ran.nextInt(10) + 1);
			int resID = mContext.getResources().getIdentifier(resName, "drawable", "de.renvivex.andachtsapp");

			if (category != null) {
				// Storing the id as a string sends the next getView for this category to the
				// integer branch, so the same picture returns. With no category, every call draws
				// anew.
				category.setImageURL(String.valueOf(resID));
			}

			Picasso.with(mContext).load(resID).resize(333, 250).centerCrop().into((ImageView) convertView.findViewById(R.id.purchase_item_background));
		} else {
			// image available
			if (category.getImageURL().matches(Patterns.WEB_URL.pattern())) {
				Picasso.with(mContext).load(category.getImageURL()).resize(333, 250).centerCrop().into((ImageView) convertView.findViewById(R.id.purchase_item_background));
			} else {
				// A value that is not a web URL is read as a drawable id stored by the branch
				// above. A value that does not parse as an integer clears the view; a null path
				// makes Picasso cancel the row's earlier request and set no picture.
				try {
					Picasso.with(mContext).load(Integer.valueOf(category.getImageURL()).intValue()).resize(333, 250).centerCrop().into((ImageView) convertView.findViewById(R.id.purchase_item_background));
				} catch (NumberFormatException e) {
					Picasso.with(mContext).load((String) null).into((ImageView) convertView.findViewById(R.id.purchase_item_background));
				}
			}
		}

		// set title
		((TextView) convertView.findViewById(R.id.purchase_item_title)).setText(firstItem.getSubtitle().trim());

		// setup overflow text
		final TextView text = (TextView) convertView.findViewById(R.id.purchase_item_text);
		// Only the first item's trimmed text is shown. The click below hands the untrimmed text to
		// the full-text screen.
		text.setText(firstItem.getText().trim());
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityText.class);
				// The item's subtitle becomes the text screen's title, and the screen's subtitle
				// is left empty.
				i.putExtra("title", firstItem.getSubtitle());
				i.putExtra("subtitle", "");
				i.putExtra("text", firstItem.getText());

				// The flag is set before startActivity so the main activity sees it when it is
				// paused for the text screen.
				ActivityMain.setShowTextActivity(true);
				mContext.startActivity(i);
			}
		});

		// setup click
		convertView.findViewById(R.id.purchase_item_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured for the callback, which runs later, after the billing flow returns.
				final String sku = firstItem.getIapIDdroid();

				IabHelper.OnIabPurchaseFinishedListener cb = new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						// The pack is shown on success and also on response code 7, but only
						// success is tracked. The cast needs the adapter to have been built with
						// an ActivityMain context.
						if (result.isSuccess() || result.getResponse() == 7) {
							((ActivityMain) mContext).showPurchasePack(sku);
						}

						if (result.isSuccess()) {
							TrackingHelper.trackEvent(TrackingHelper.CATEGORY.IAP, "Paket gekauft", firstItem.getTitle(), null);
						}
					}
				};

				// The same SKU read into sku above is passed to the purchase, so the callback
				// shows the pack that was bought.
				PurchaseManager.getInstance().buyItem(firstItem.getIapIDdroid(), cb);
			}
		});

		return convertView;
	}

}
