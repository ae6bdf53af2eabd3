/*
 * Shows a full-screen hint picture as a dialog, chosen by a type number that newInstance puts into
 * the arguments. The picture is decoded into a fresh bitmap and set as the image view's
 * background. A tap frees that bitmap and either dismisses the dialog or, for the denomination
 * settings hint, moves on to the reminder hint first. onAttach must run before onCreateView,
 * because the context it keeps is used for decoding.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import de.renvivex.andachtsapp.R;

public class FragmentCoachmark extends DialogFragment {

	/**
	 * Type numbers 1 to 5. Any other value leaves the dialog without a picture and without a tap
	 * handler.
	 */
	public static final int	CALENDAR			= 1;
	public static final int	CATEGORY			= 2;
	public static final int	PURCHASES			= 3;
	public static final int	SETTINGS_DENOM		= 4;
	public static final int	SETTINGS_REMINDER	= 5;

	/**
	 * Argument key under which newInstance stores the type and onCreateView reads it.
	 */
	private static final String TYPE = "type";

	public static final String TAG = FragmentCoachmark.class.getSimpleName();

	private Context mContext;
	private int mType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	public static FragmentCoachmark newInstance(int type) {
		FragmentCoachmark f = new FragmentCoachmark();
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE, type);

		// Arguments are kept when the system re-creates the fragment, so the type survives
		// re-creation.
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes the dialog title and applies the coachmark theme. setStyle must be called before
		// the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CoachmarkStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_coachmark, container, false);

		final ImageView imageView = (ImageView) v.findViewById(R.id.coachmark_iv);

		// Integer rather than int, so null can mark a type without a picture.
		Integer drawableId = null;
		// Kept in a field because the tap handler changes it to step from the denomination hint to
		// the reminder hint.
		mType = getArguments().getInt(TYPE);

		switch (mType) {
		case CALENDAR:
			drawableId = R.drawable.coachmark_calendar;
			break;

		case CATEGORY:
			drawableId = R.drawable.coachmark_category;
			break;

		case PURCHASES:
			drawableId = R.drawable.coachmark_purchases;
			break;

		case SETTINGS_DENOM:
			drawableId = R.drawable.coachmark_settings_denomination;
			break;

		case SETTINGS_REMINDER:
			drawableId = R.drawable.coachmark_settings_reminder;
			break;
		}

		// An unknown type skips both the background and the listener, so taps on the picture do
		// nothing.
		if (drawableId != null) {
			imageView.setBackground(new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), drawableId)));
			// Each tap recycles the bitmap of the current background. It is decoded for this view
			// alone, because a drawable from the resources shares its bitmap with later loads.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BitmapDrawable) imageView.getBackground()).getBitmap().recycle();

					// The denomination hint takes two taps: the first recycles its bitmap and
					// shows the reminder, and the second recycles the reminder bitmap and
					// dismisses.
					if (mType == SETTINGS_DENOM) {
						mType = SETTINGS_REMINDER;
						imageView.setBackground(new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coachmark_settings_reminder)));
					} else {
						dismiss();
					}
				}
			});
		}

		return v;
	}
}
