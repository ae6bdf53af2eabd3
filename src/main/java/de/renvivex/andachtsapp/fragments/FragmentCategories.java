/*
 * Builds the categories screen: the categories that have items are laid out two per row, each with
 * a title, an image and a click. The click asks the main activity to open that category. Images
 * come from the category's web URL when it has one. Otherwise they come from a bundled default
 * whose resource id is saved as a string in the category's imageURL, so the same picture returns
 * later. Rows are built in onViewCreated from DataManager. onResume brings back the player bar
 * while media is loaded or loading.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Category;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.managers.MediaPlayerManager;

import java.util.List;
import java.util.Random;

public class FragmentCategories extends Fragment {

	/**
	 * Added to a title's length to form its cell's layout weight. Titles of 5 and 12 letters give
	 * weights 15 and 22, so short titles still get room.
	 */
	public static final int	WEIGHT_ADD	= 10;

	private ActivityMain	mActivity;
	private LinearLayout	mContainer;

	private String			mDeviceType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be ActivityMain, since category clicks and the player bar go through it.
		mActivity = (ActivityMain) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_categories, container, false);
		mContainer = (LinearLayout) v.findViewById(R.id.categories_container);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		mDeviceType = getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "phone";

		// The list is walked in pairs: indices 0 and 1 form the first row, 2 and 3 the second, and
		// so on.
		List<Category> cats = DataManager.getInstance().getCategoriesWithItems();

		// iterate categories
		for (int i = 0; i < cats.size(); i += 2) {

			// get category left and right
			final Category leftCategory = cats.get(i);
			// The right cell is null only for the last category of an odd count. With 5
			// categories, i = 4 and size - 1 = 4 is not greater than 4, so the last row holds one
			// cell.
			final Category rightCategory = cats.size() - 1 > i ? cats.get(i + 1) : null;

			// get view
			View categoryView = inflater.inflate(R.layout.categories_item, mContainer, false);

			// get elements left and right
			final FrameLayout left = (FrameLayout) categoryView.findViewById(R.id.categories_item_left);
			final FrameLayout right = (FrameLayout) categoryView.findViewById(R.id.categories_item_right);

			// setup category left
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) left.getLayoutParams();
			// A longer title gives its cell a larger share of the row.
			layoutParams.weight = leftCategory.getTitle().length() + WEIGHT_ADD;
			left.setLayoutParams(layoutParams);

			((TextView) categoryView.findViewById(R.id.categories_item_left_title)).setText(leftCategory.getTitle());

			// A digits-only value is a drawable id saved by loadRandomImage, so it goes there
			// instead of to Picasso as a URL.
			if (leftCategory.getImageURL() != null && !leftCategory.getImageURL().equals("") && !TextUtils.isDigitsOnly(leftCategory.getImageURL())) {
				Picasso.with(getActivity()).load(leftCategory.getImageURL()).resize(333, 250).centerCrop().into(((ImageView) categoryView.findViewById(R.id.categories_item_left_image)));
			} else {
				// load the stored or a random default image
				loadRandomImage((ImageView) categoryView.findViewById(R.id.categories_item_left_image), leftCategory);
			}

			// setup click left
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new navigation item carries the category id, so the activity opens the
					// right category. The icon is -1.
					mActivity.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, leftCategory.getTitle(), leftCategory.getCatID()));
				}
			});

			// setup category right
			if (rightCategory != null) {
				layoutParams = (LinearLayout.LayoutParams) right.getLayoutParams();
				// Same weighting as the left cell, so the two cells split the row in proportion to
				// their title lengths.
				layoutParams.weight = rightCategory.getTitle().length() + WEIGHT_ADD;
				right.setLayoutParams(layoutParams);

				((TextView) categoryView.findViewById(R.id.categories_item_right_title)).setText(rightCategory.getTitle());

				// Same three-way choice as for the left cell: web URL, stored id, or new default.
				if (rightCategory.getImageURL() != null && !rightCategory.getImageURL().equals("") && !TextUtils.isDigitsOnly(rightCategory.getImageURL())) {
					Picasso.with(getActivity()).load(rightCategory.getImageURL()).resize(333, 250).centerCrop().into(((ImageView) categoryView.findViewById(R.id.categories_item_right_image)));
				} else {
					// load the stored or a random default image
					loadRandomImage((ImageView) categoryView.findViewById(R.id.categories_item_right_image), rightCategory);
				}

				// setup click right
				right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the right-hand category the same way as the left click.
						mActivity.onNavigationDrawerItemSelected(new NavigationItem(NavigationItem.Type.CATEGORY, -1, rightCategory.getTitle(), rightCategory.getCatID()));
					}

				});
			} else {
				// hide wrapper for category right
				right.setVisibility(View.GONE);
			}

			// add row to container
			mContainer.addView(categoryView);
		}
	}

	/**
	 * Picks one of ten bundled defaults and writes its resource id into the category's imageURL as
	 * a string, so the image stays the same for later use: a stored id is loaded again.
	 */
	public void loadRandomImage(ImageView image, Category category) {
		// load random default image
		Random ran = new Random();
		String resName = "cat_default_tablet_" + (ran.nextInt(10) + 1);
		// Reached only when the value is null, empty or digits-only. A stored id is reused;
		// otherwise a new default is looked up by name, and getIdentifier gives 0 when no such
		// drawable exists.
		int resID = category.getImageURL() != null && !category.getImageURL().equals("") ? Integer.parseInt(category.getImageURL())
				: getResources().getIdentifier(resName, "drawable", "de.renvivex.andachtsapp");
		// Writing the id back keeps the picture stable here and in the purchase list, which also
		// reads a numeric imageURL as a drawable id.
		category.setImageURL(String.valueOf(resID));
		Picasso.with(getActivity()).load(resID).resize(333, 250).centerCrop().into(image);
	}

	@Override
	public void onPause() {
		super.onPause();

		onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The player bar is shown while a track is prepared or still preparing, so returning to
		// this screen keeps playback controls visible.
		if (MediaPlayerManager.getInstance().isPrepared() || MediaPlayerManager.getInstance().isPreparing()) {
			mActivity.showPlayer();
		}
	}
}
