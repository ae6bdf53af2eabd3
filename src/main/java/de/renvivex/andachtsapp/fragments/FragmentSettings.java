/*
 * Shows and stores the app's settings: reminder on/off, day and hour, download options, and the
 * chosen diocese, filtered by confession. onCreateView wires the views and listeners and fills the
 * diocese picker. It hides the confession section when there are no dioceses or only the default
 * one, and shows a first-run coachmark once. onResume loads the preferences into the views and
 * onPause writes them back. If the picked diocese title differs from the chosen one, onPause
 * tracks the change and asks for confirmation before handing the new diocese to the activity's
 * reset. Each delete button asks first, then removes the audio or video download folder
 * recursively.
 */
package de.renvivex.andachtsapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.data.Diocese;
import de.renvivex.andachtsapp.data.NavigationItem;
import de.renvivex.andachtsapp.helpers.MathHelper;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.managers.DataManager;
import de.renvivex.andachtsapp.receiver.RebootReceiver;

import java.io.File;
import java.util.ArrayList;

public class FragmentSettings extends Fragment {

    private final String TAG = FragmentSettings.class.getSimpleName();

    /**
     * Set in onAttach; cast to AppCompatActivity, ActivityMain or the drawer callbacks where
     * needed, and used as the dialog context.
     */
    private Activity mActivity;

    /**
     * Opened in onCreateView, read by loadSettings and onPause, written by saveSettings and the
     * first-run flag.
     */
    SharedPreferences mSharedPreferences;

    private Switch mSwitchNotifications;

    private NumberPicker mDayPicker;
    private TimePicker mTimePicker;
    private NumberPicker mDiocesePicker;

    private Switch mSwitchDownloads;
    private RadioButton mDownloadsWifi;
    private RadioButton mDownloadsAll;

    private RadioButton mConfOneBtn;
    private RadioButton mConfTwoBtn;

    /**
     * Snapshot of the DataManager's chosen diocese, refreshed in initDiocesesList and onResume;
     * onPause compares the picker's title against it.
     */
    private Diocese mChosenDiocese;
    private DataManager mDataManager;

    /**
     * Prefix passed to deleteDownloads; it replaces [TYPE] in the dialog texts and, lowercased, in
     * the folder name, so "Audio-" becomes "audio-" there.
     */
    private final String DELETE_AUDIO = "Audio-";
    private final String DELETE_VIDEO = "Video-";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.pref_key),
                Context.MODE_PRIVATE);

        mDataManager = DataManager.getInstance();

        mSwitchNotifications = (Switch) view.findViewById(R.id.switch_notifications);
        mDayPicker = (NumberPicker) view.findViewById(R.id.day_picker);
        // Taking the pickers out of the parent's automatic state save means a restored hierarchy
        // does not push old values into them; their values come from the preferences in onResume.
        mDayPicker.setSaveFromParentEnabled(false);
        mDayPicker.setSaveEnabled(true);
        mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
        mTimePicker.setSaveFromParentEnabled(false);
        mTimePicker.setSaveEnabled(true);
        mDiocesePicker = (NumberPicker) view.findViewById(R.id.diocese_picker);
        mDiocesePicker.setSaveFromParentEnabled(false);
        mDiocesePicker.setSaveEnabled(true);

        mTimePicker.setIs24HourView(true);

        // Eight positions, 0 to 7, stored as pref_day; settings_days needs at least eight entries
        // to cover this range.
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(7);
        mDayPicker.setWrapSelectorWheel(false);

        mDayPicker.setDisplayedValues(getResources().getStringArray(R.array.settings_days));

        mSwitchDownloads = (Switch) view.findViewById(R.id.switch_downloads);
        mDownloadsWifi = (RadioButton) view.findViewById(R.id.radio_downloads_wifi);
        mDownloadsAll = (RadioButton) view.findViewById(R.id.radio_downloads_all);

        mConfOneBtn = (RadioButton) view.findViewById(R.id.radio_conf_one);
        mConfTwoBtn = (RadioButton) view.findViewById(R.id.radio_conf_two);

        mDiocesePicker.setWrapSelectorWheel(false);

        // Listeners are registered before initDiocesesList, so checking the first confession
        // button there runs updateDiocesesList through the listener.
        initListener(view);
        initDiocesesList();

        // With no dioceses at all, the confession choice is hidden.
        if(mDataManager.getDioceses() == null || mDataManager.getDioceses().size() == 0){
            view.findViewById(R.id.layout_confessions).setVisibility(View.GONE);
        }

        // Dioceses are counted per confession ID; IDs other than 1 and 2 are not counted. A button
        // with no dioceses is disabled.
        int cntLanKir = 0;
        int cntBistum = 0;

        // confession 1 = Landeskirche, 2 = Bistum
        if (mDataManager.getDioceses() != null) {
            for(Diocese dio: mDataManager.getDioceses()){
                switch (dio.getConfessionID()){
                    case 1:
                        cntLanKir++;
                        break;
                    case 2:
                        cntBistum++;
                        break;
                }
            }
        }

        if(cntLanKir == 0) mConfOneBtn.setEnabled(false);
        if(cntBistum == 0) mConfTwoBtn.setEnabled(false);

        // A single Landeskirche whose title matches diocese_default, used as a regular expression
        // that must match the whole title, leaves nothing to choose, so the section is hidden.
        if(cntLanKir == 1 && cntBistum == 0){
            if(mDataManager.getDioceses().get(0).getTitle().matches(getString(R.string.diocese_default))){
                view.findViewById(R.id.layout_confessions).setVisibility(View.GONE);
            }
        }

        // The flag is cleared as soon as the coachmark is shown, so it appears once even if
        // dismissed early. SETTINGS_REMINDER is for the layout without confessions, SETTINGS_DENOM
        // for the one with them.
        if (mSharedPreferences.getBoolean("firstrunSettings", true)) {

            // The coachmark type depends on the visibility set above, so this check must come
            // after the hiding steps.
            if (view.findViewById(R.id.layout_confessions).getVisibility() == View.GONE) {
                FragmentCoachmark.newInstance(FragmentCoachmark.SETTINGS_REMINDER)
                        .show(((AppCompatActivity) mActivity).getSupportFragmentManager(),
                                FragmentCoachmark.TAG);
            } else {
                FragmentCoachmark.newInstance(FragmentCoachmark.SETTINGS_DENOM)
                        .show(((AppCompatActivity) mActivity).getSupportFragmentManager(),
                                FragmentCoachmark.TAG);
            }

            mSharedPreferences.edit().putBoolean("firstrunSettings", false).apply();
        }

        ((ActivityMain) mActivity).showPlayer();

        return view;
    }

    private void initListener(View view) {
        // Returning true consumes every touch on the root view, so touches on empty areas stop
        // here.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // One listener serves three buttons and dispatches on the view ID.
        CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.radio_conf_one:
                        // Only the first confession button has this listener; when it is
                        // unchecked, confession 2 is assumed.
                        updateDiocesesList(isChecked ? 1 : 2);
                        break;
                    case R.id.switch_downloads:
                        mDownloadsWifi.setEnabled(isChecked);
                        mDownloadsAll.setEnabled(isChecked);
                        break;
                    case R.id.switch_notifications:
                        if (!isChecked) {
                            TrackingHelper.trackEvent(
                                    TrackingHelper.CATEGORY.Einstellungen,
                                    "Erinnerungen ausgeschalten", null, null);
                        } else {
                            // The label joins the shown day string and the range value of the
                            // current hour, as "<day> : <range>".
                            TrackingHelper.trackEvent(
                                    TrackingHelper.CATEGORY.Einstellungen,
                                    "Erinnerungen eingeschalten",
                                    mDayPicker.getDisplayedValues()[mDayPicker.getValue()] + " : " + MathHelper.inWhichRange(mTimePicker.getCurrentHour()), null);
                        }
                        // Day and time can be edited only while reminders are on.
                        mDayPicker.setEnabled(isChecked);
                        mTimePicker.setEnabled(isChecked);
                }
            }
        };

        mConfOneBtn.setOnCheckedChangeListener(onChangeListener);
        mSwitchDownloads.setOnCheckedChangeListener(onChangeListener);
        mSwitchNotifications.setOnCheckedChangeListener(onChangeListener);

        // Both delete buttons share this listener; the ID selects the prefix.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_delete_audio:
                        deleteDownloads(DELETE_AUDIO);
                        break;
                    case R.id.button_delete_video:
                        deleteDownloads(DELETE_VIDEO);
                        break;
                }
            }
        };

        view.findViewById(R.id.button_delete_audio).setOnClickListener(onClickListener);
        view.findViewById(R.id.button_delete_video).setOnClickListener(onClickListener);
    }

    /**
     * With a chosen diocese, this checks its confession button, rebuilds the picker for that
     * confession and selects the first entry whose title matches.
     */
    private void initDiocesesList() {

        mChosenDiocese = mDataManager.getChosenDiocese();

        if (mChosenDiocese != null) {
            mConfOneBtn.setChecked(mChosenDiocese.getConfessionID() == 1);
            // The second button always gets the opposite state of the first.
            mConfTwoBtn.setChecked(!mConfOneBtn.isChecked());
            updateDiocesesList(mChosenDiocese.getConfessionID());

            String[] displayedValues = mDiocesePicker.getDisplayedValues();
            if (displayedValues != null) {
                for (int i = 0; i < displayedValues.length; i++) {
                    if (displayedValues[i].equals(mChosenDiocese.getTitle())) {
                        mDiocesePicker.setValue(i);
                        i = displayedValues.length; // chose the diocese chose by the user. if there are two dioceses with the same name, the first of this title is chosen
                    }
                }
            }

        } else {
            // With no choice yet, confession 1 is checked. The listener fills the picker only if
            // this changes the button's state.
            mConfOneBtn.setChecked(true);
        }
    }

    /**
     * Collects, in DataManager order, the titles of the dioceses with this confession ID and
     * selects the chosen title. With the titles [A, B, C] and B chosen, the range is 0..2 and the
     * value is 1. Without a match the value is 0, and if the title occurs twice, the later index
     * wins.
     */
    private void updateDiocesesList(int confessionID) {
        ArrayList<String> dioceses = new ArrayList<String>();

        if (mDataManager.getDioceses() != null) {
            for (Diocese diocese : mDataManager.getDioceses()) {
                if (confessionID == diocese.getConfessionID()) {
                    dioceses.add(diocese.getTitle());
                }
            }
        }

        int valueLength = dioceses.size();
        int newValue = 0;
        String[] values = new String[valueLength];
        for (int i = 0; i < dioceses.size(); i++) {
            values[i] = dioceses.get(i);
            if (mChosenDiocese != null && values[i].equals(mChosenDiocese.getTitle())) {
                newValue = i;
            }
        }

        // The old array is cleared before the range changes, so the picker never pairs the new
        // range with a shorter old array.
        mDiocesePicker.setDisplayedValues(null);
        mDiocesePicker.setMinValue(0);
        // An empty list gives the range 0..0 and no displayed values, so onPause skips the diocese
        // handling.
        mDiocesePicker.setMaxValue(valueLength > 0 ? (valueLength - 1) : 0);

        if (valueLength > 0)
            mDiocesePicker.setDisplayedValues(values);
        mDiocesePicker.setValue(newValue);

        // The labels have changed, so the picker is measured again.
        mDiocesePicker.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This runs before saveSettings, since afterwards the stored values equal the views. An
        // event is tracked when the hour or day differs from the stored value, or when reminders
        // go from off to on; a minute change alone is not tracked. A stored day of 2 and hour 7
        // against a picked day of 2 and hour 8 gives an event.
        if ((mTimePicker.getCurrentHour().intValue() != mSharedPreferences.getInt(getString(R.string.pref_time_hour), getResources().getInteger(R.integer.pref_time_hour_default)))
                || (mDayPicker.getValue() != mSharedPreferences.getInt(getString(R.string.pref_day), 0))
                || (((mSwitchNotifications.isChecked() != mSharedPreferences.getBoolean(getString(R.string.pref_notifications), true))
                && mSwitchNotifications.isChecked()))) {

            TrackingHelper.trackEvent(
                    TrackingHelper.CATEGORY.Einstellungen,
                    "Erinnerungen eingeschalten",
                    mDayPicker.getDisplayedValues()[mDayPicker.getValue()] + " : " + MathHelper.inWhichRange(mTimePicker.getCurrentHour()), null);
        }

        saveSettings();

        //diocese picker
        if (mDiocesePicker.getDisplayedValues() != null) {
            // The minimum is 0, so the picker value indexes the displayed array directly.
            String newDioceseName = mDiocesePicker.getDisplayedValues()[mDiocesePicker.getValue()];
            // Only a title change counts as a new diocese selection, or any title while none is
            // chosen.
            if (mChosenDiocese == null || !newDioceseName.equals(mChosenDiocese.getTitle())) {

                Diocese newDiocese = null;

                // The loop does not stop early, so with duplicate titles the last matching diocese
                // is used.
                for (Diocese diocese : mDataManager.getDioceses()) {
                    if (newDioceseName.equals(diocese.getTitle())) {
                        newDiocese = diocese;
                    }
                }

                // When no diocese was chosen before, both the confession event and the diocese
                // event are tracked.
                if (mChosenDiocese == null || newDiocese.getConfessionID() != mChosenDiocese.getConfessionID()) {
                    TrackingHelper.trackEvent(
                            TrackingHelper.CATEGORY.Einstellungen,
                            "Konfession gewechselt",
                            newDiocese.getConfessionID() == 1 ? "Evangelisch" : "Katholisch", null);
                }

                if (mChosenDiocese == null || newDiocese.getEntityID() != mChosenDiocese.getEntityID()) {
                    TrackingHelper.trackEvent(
                            TrackingHelper.CATEGORY.Einstellungen,
                            "Landeskirche/Bistum gewechselt",
                            newDioceseName, null);
                }

                // A final copy is needed for the dialog's anonymous listener.
                final Diocese diocese = newDiocese;

                // The message depends on whether the new diocese belongs to confession 1 or not.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(newDiocese.getConfessionID() == 1 ? R.string.landeskirche_changed_message : R.string.diozese_changed_message)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((FragmentNavigationDrawer.NavigationDrawerCallbacks) mActivity).onNavigationDrawerItemSelected(
                                        new NavigationItem(NavigationItem.Type.SETTINGS, 0, mActivity.getString(R.string.nav_settings)));
                                // Cancel reselects the settings item, then puts the picker back on
                                // the still-chosen diocese.
                                initDiocesesList();
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            // Only confirmation hands the new diocese to the activity; this
                            // fragment does not change the DataManager's choice.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ActivityMain) mActivity).reset(diocese);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSettings();

        // Refreshed after loading, so a choice applied while the fragment was paused is what
        // onPause compares against next.
        mChosenDiocese = DataManager.getInstance().getChosenDiocese();
    }

    /**
     * Defaults: reminders on, day 0, hour and minute from the integer resources, downloads on, and
     * Wi-Fi only. setChecked on the switches runs the shared listener only when their state
     * changes, so the dependent controls are also enabled here directly.
     */
    private void loadSettings() {
        boolean notifications = mSharedPreferences.getBoolean(getString(R.string.pref_notifications), true);
        mSwitchNotifications.setChecked(notifications);
        mDayPicker.setEnabled(notifications);
        mTimePicker.setEnabled(notifications);
        mDayPicker.setValue(mSharedPreferences.getInt(getString(R.string.pref_day), 0));
        mTimePicker.setCurrentHour(mSharedPreferences.getInt(getString(R.string.pref_time_hour), getResources().getInteger(R.integer.pref_time_hour_default)));
        mTimePicker.setCurrentMinute(mSharedPreferences.getInt(getString(R.string.pref_time_minute), getResources().getInteger(R.integer.pref_time_minute_default)));

        boolean downloads = mSharedPreferences.getBoolean(getString(R.string.pref_downloads), true);
        mSwitchDownloads.setChecked(downloads);
        mDownloadsWifi.setEnabled(downloads);
        mDownloadsAll.setEnabled(downloads);

        boolean downloadsAll = mSharedPreferences.getBoolean(getString(R.string.pref_downloads_all), false);
        // The two download radio buttons are always set to opposite states.
        mDownloadsWifi.setChecked(!downloadsAll);
        mDownloadsAll.setChecked(downloadsAll);
    }

    /**
     * All six values go into one editor; apply writes them asynchronously.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(getString(R.string.pref_notifications), mSwitchNotifications.isChecked());
        editor.putInt(getString(R.string.pref_day), mDayPicker.getValue());
        editor.putInt(getString(R.string.pref_time_hour), mTimePicker.getCurrentHour());
        editor.putInt(getString(R.string.pref_time_minute), mTimePicker.getCurrentMinute());
        editor.putBoolean(getString(R.string.pref_downloads), mSwitchDownloads.isChecked());
        editor.putBoolean(getString(R.string.pref_downloads_all), mDownloadsAll.isChecked());
        editor.apply();

        // After each save, an explicit broadcast goes to RebootReceiver.
        getActivity().sendBroadcast(new Intent(getActivity(), RebootReceiver.class));
    }

    private void deleteDownloads() {
        deleteDownloads("");
    }

    /**
     * The same prefix fills [TYPE] in the title, the message and the folder name. The negative
     * button has no listener, so it only closes the dialog.
     */
    private void deleteDownloads(final String type) {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.settings_downloads_delete_caption).replace("[TYPE]", type))
                .setMessage(getString(R.string.settings_downloads_delete_text).replace("[TYPE]", type))
                .setPositiveButton(getString(R.string.settings_downloads_delete_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For "Video-", "video-" is put into directory_downloads at [TYPE].
                        File dir = getActivity().getExternalFilesDir(getString(R.string.directory_downloads).replace("[TYPE]", type.toLowerCase()));
                        // getExternalFilesDir gives null while external storage is unavailable.
                        if (dir != null) {
                            deleteRecursive(dir);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.settings_downloads_delete_no), null)
                .show();

    }

    /**
     * Removes files depth-first, children before parents, because File.delete fails on a directory
     * that is not empty.
     */
    private void deleteRecursive(File fileOrDirectory) {
        // listFiles gives null when the directory cannot be read.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        // The starting directory is deleted as well, not only its contents.
        fileOrDirectory.delete();
    }

}
