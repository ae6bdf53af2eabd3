/*
 * Shows the chosen diocese's imprint either as a text screen with mail and call contacts or as a
 * web page. When the diocese has mail, phone and imprint all set, onCreateView fills the text
 * screen from them. Otherwise an imprint that matches a web URL is loaded in the web view, and
 * anything else falls back to the app's bundled strings. On the text screen, the mail button opens
 * a chooser for a mailto intent, and the call button gets a handler only when a SIM is ready.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;

public class FragmentImprint extends Fragment {

	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_imprint, container, false);

        Diocese chosenDiocese = DataManager.getInstance().getChosenDiocese();

        if (chosenDiocese != null) {
            // All three fields present is the only case in which the diocese's own values appear
            // on the text screen.
            if (chosenDiocese.getImprintMail() != null && chosenDiocese.getImprintPhone() != null && chosenDiocese.getImpressum() != null) {
                showImprint(v, chosenDiocese);
            } else {
                String impressumUrl = chosenDiocese.getImpressum();
                // A diocese with a web address as its imprint but no phone gets the web view. One
                // with plain imprint text but no phone gets the bundled strings, and its own text
                // is dropped.
                boolean isUrl = impressumUrl != null && Patterns.WEB_URL.matcher(impressumUrl).matches();

                if (isUrl) {
                    showWebView(v, impressumUrl);
                } else {
                    // Passing null makes all four texts come from string resources.
                    showImprint(v, null);
                }
            }
        } else {
            showImprint(v, null);
        }

		// show play bar if necessary
		((ActivityMain) mContext).showPlayer();

		return v;
	}

	/**
	 * True only when a TelephonyManager exists and the SIM state is READY. A missing manager
	 * counts as no telephony.
	 */
	private boolean isTelephonyEnabled() {
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

    /**
     * Hides the text layout and shows the web view in its place. The URL is handed over before the
     * view is made visible.
     */
    private void showWebView(View v, String impressumUrl) {
        v.findViewById(R.id.imprint_default_layout).setVisibility(View.GONE);
        WebView webView = (WebView) v.findViewById(R.id.imprint_webview);

        webView.loadUrl(impressumUrl);

        v.findViewById(R.id.imprint_webview).setVisibility(View.VISIBLE);

    }

    /**
     * From onCreateView a diocese arrives only with mail, phone and imprint all set. In that case
     * each value comes from it and the secondary text is empty, and the per-field fallbacks matter
     * only if a diocese with a missing field is passed.
     */
    private void showImprint(View v, final Diocese chosenDiocese) {
        String mailAddress;
        String phoneNumber;
        String impressumText;
        String impressumSecondaryText;


        if (chosenDiocese != null) {
            mailAddress = chosenDiocese.getImprintMail() == null ? getString(R.string.mail_address) : chosenDiocese.getImprintMail();
            phoneNumber = chosenDiocese.getImprintPhone() == null ? getString(R.string.call_number) : chosenDiocese.getImprintPhone();
            impressumText = chosenDiocese.getImpressum() == null ? getString(R.string.imprint1) : chosenDiocese.getImpressum();
            // The second text block belongs to the bundled imprint, so it is blanked whenever the
            // diocese supplies its own imprint.
            impressumSecondaryText = chosenDiocese.getImpressum() == null ? getString(R.string.imprint2) : "";
        } else {
            mailAddress = getString(R.string.mail_address);
            phoneNumber = getString(R.string.call_number);
            impressumText = getString(R.string.imprint1);
            impressumSecondaryText = getString(R.string.imprint2);
        }


        ((TextView) v.findViewById(R.id.text_imprint_top)).setText(impressumText);
        ((TextView) v.findViewById(R.id.text_imprint_bottom)).setText(impressumSecondaryText);

        // setup clicks
        v.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes touches on the root, so they do not fall through to views
            // beneath this screen. Child buttons still get their clicks first.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // do nothing here in order to consume touch
                return true;
            }
        });

        // Copied into a final local so the click handler can capture it.
        final String mail = mailAddress;
        v.findViewById(R.id.mail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Impressum, "Kontakt aufgenommen", "Mail", null);

                // Uri.fromParts encodes the address into a mailto URI, and the chooser lets the
                // user pick the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
                startActivity(Intent.createChooser(intent, getString(R.string.mail_prompt)));
            }
        });

        // Without a ready SIM the call button gets no handler, so tapping it does nothing.
        if (isTelephonyEnabled()) {
            final String phone = phoneNumber;
            v.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Impressum, "Kontakt aufgenommen", "Telefon", null);

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            });
        }

    }
}
