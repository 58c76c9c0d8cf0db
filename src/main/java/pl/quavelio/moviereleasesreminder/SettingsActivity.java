/*
 * Settings screen for choosing the sort order and the daily hour range, saving both through
 * SharedPref. onCreate fills the sort spinner and the hour labels from stored values. Tapping the
 * time-range row builds a new dialog whose range bar records the chosen pins in leftPin and
 * rightPin until OK saves them and refreshes the labels. Hours show either as "H:00" or through
 * the hoursAMPM table, depending on the device's 24-hour setting. An interstitial ad may be loaded
 * at start; once it is ready, leaving by back or the toolbar shows it first, and closing it
 * finishes the activity.
 */
package pl.quavelio.moviereleasesreminder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.IRangeBarFormatter;
import com.appyvet.materialrangebar.RangeBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Pin indices picked in the open dialog, 0 to 23, kept in fields because the range listener
     * and the OK button are separate callbacks that both need them.
     */
    private int leftPin;
    private int rightPin;
    private LinearLayout timeRangeLayout;
    private Spinner sortingSpinner;
    private RangeBar rangebar;
    /**
     * A new dialog is built on each tap of the time-range row; it is kept in a field so onStop can
     * dismiss whichever one is showing.
     */
    private Dialog timeRangeDialog;
    private TextView firstPinHour;
    private TextView secondPinHour;
    private TextView firstPinHourDialog;
    private TextView secondPinHourDialog;
    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show;
     * onBackPressed uses it to decide whether to show the ad or leave.
     */
    private InterstitialAd interstitialAd;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Orientation is locked only when the portrait_only boolean resource is true, so the
        // choice can vary by resource configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read once here and captured by the callbacks below, so a change to the device clock
        // format shows only after the activity is recreated.
        final boolean is24h = DateFormat.is24HourFormat(this);

        //Popularity, release date
        sortingSpinner = findViewById(R.id.sortingSpinner);
        // Spinner position is the stored sort value: 0 is popularity and 1 is release date, so the
        // default DEF_SORTING of 0 selects popularity.
        String[] sortingCriteria = {getString(R.string.popularity), getString(R.string.primary_release_date)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_custom_layout, sortingCriteria);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        sortingSpinner.setAdapter(arrayAdapter);
        final int sortingOptionSP = SharedPref.getSortingSetting();
        // The stored choice is selected without animation before the listener is attached.
        sortingSpinner.setSelection(sortingOptionSP, false);
        sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast needs the first child, the shown item from spinner_custom_layout, to be
                // a TextView; otherwise it throws a ClassCastException.
                TextView sortingText = (TextView) (parent.getChildAt(0));
                sortingText.setTextColor(Color.WHITE);
                // Only a real change is written, because the listener can also fire with the
                // position already stored; saving then would reset the last-update time to 0 with
                // no change of sort order.
                if (position != SharedPref.getSortingSetting()) {
                    SharedPref.setSortingSetting(position);
                    SharedPref.setLastUpdate(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        firstPinHour = findViewById(R.id.firstPinHour);
        secondPinHour = findViewById(R.id.secondPinHour);
        // Indexed by hour 0 to 23, so index 13 gives "1:00pm"; a stored hour outside that range
        // would throw when shown in 12-hour mode.
        final String[] hoursAMPM = {"12:00am", "1:00am", "2:00am", "3:00am", "4:00am", "5:00am", "6:00am", "7:00am", "8:00am", "9:00am", "10:00am", "11:00am", "12:00pm", "1:00pm", "2:00pm", "3:00pm", "4:00pm", "5:00pm", "6:00pm", "7:00pm", "8:00pm", "9:00pm", "10:00pm", "11:00pm"};
        if (is24h) {
            // In 24-hour mode the hour is not zero-padded, so 9 shows as "9:00".
            firstPinHour.setText(SharedPref.getTimeRangeLeft() + ":00");
            secondPinHour.setText(SharedPref.getTimeRangeRight() + ":00");
        } else {
            firstPinHour.setText(hoursAMPM[SharedPref.getTimeRangeLeft()]);
            secondPinHour.setText(hoursAMPM[SharedPref.getTimeRangeRight()]);
        }

        timeRangeLayout = findViewById(R.id.timeRangeLayout);
        timeRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeRangeDialog = new Dialog(SettingsActivity.this);
                timeRangeDialog.setContentView(R.layout.time_range_layout);

                // Clears the default dialog window background so only the inflated layout is
                // drawn.
                timeRangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                rangebar = timeRangeDialog.findViewById(R.id.rangebar);

                //remove labels
                rangebar.setFormatter(new IRangeBarFormatter() {
                    @Override
                    public String format(String value) {
                        // An empty label hides the pin bubbles; the dialog shows the hours in its
                        // own two TextViews instead.
                        return "";
                    }
                });

                // Pins are placed by index, so the stored hours are used directly as tick indices
                // on the bar.
                rangebar.setRangePinsByIndices(SharedPref.getTimeRangeLeft(), SharedPref.getTimeRangeRight());
                // start from the stored range so OK without moving keeps it
                leftPin = SharedPref.getTimeRangeLeft();
                rightPin = SharedPref.getTimeRangeRight();

                Button okButton = timeRangeDialog.findViewById(R.id.button_ok);
                Button cancelButton = timeRangeDialog.findViewById(R.id.button_cancel);
                firstPinHourDialog = timeRangeDialog.findViewById(R.id.firstPinHourDialog);
                secondPinHourDialog = timeRangeDialog.findViewById(R.id.secondPinHourDialog);

                if (is24h) {
                    firstPinHourDialog.setText(String.valueOf(SharedPref.getTimeRangeLeft()) + ":00");
                    secondPinHourDialog.setText(String.valueOf(SharedPref.getTimeRangeRight()) + ":00");
                } else {
                    firstPinHourDialog.setText(hoursAMPM[SharedPref.getTimeRangeLeft()]);
                    secondPinHourDialog.setText(hoursAMPM[SharedPref.getTimeRangeRight()]);
                }

                rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onTouchStarted(RangeBar rangeBar) {
                    }

                    @Override
                    public void onTouchEnded(RangeBar rangeBar) {
                    }

                    @Override
                    public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                                      int rightPinIndex, String leftPinValue, String rightPinValue) {

                        // keep at least one hour between the pins
                        if (leftPinIndex == rightPinIndex) {
                            // Equal pins are widened into a one-hour range without moving the bar
                            // itself: both at 5 become 5 and 6, both at 23 become 22 and 23. Only
                            // the labels and the pin fields get the adjusted values.
                            if (rightPinIndex < 23) {
                                ++rightPinIndex;
                            } else {
                                --leftPinIndex;
                            }
                        }

                        if (is24h) {
                            firstPinHourDialog.setText(String.valueOf(leftPinIndex) + ":00");
                            secondPinHourDialog.setText(String.valueOf(rightPinIndex) + ":00");
                        } else {
                            firstPinHourDialog.setText(hoursAMPM[leftPinIndex]);
                            secondPinHourDialog.setText(hoursAMPM[rightPinIndex]);
                        }

                        // The latest callback wins; OK reads these fields, not the bar.
                        leftPin = leftPinIndex;
                        rightPin = rightPinIndex;
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // clamp to the valid hour range
                        if (leftPin < 0) {
                            leftPin = 0;
                        }
                        if (rightPin > 23) {
                            rightPin = 23;
                        }

                        // Saved before the reminder update below runs, so any read of the stored
                        // hours there sees the new values.
                        SharedPref.setTimeRangeSetting(leftPin, rightPin);

                        if (is24h) {
                            firstPinHour.setText(leftPin + ":00");
                            secondPinHour.setText(rightPin + ":00");
                        } else {
                            firstPinHour.setText(hoursAMPM[leftPin]);
                            secondPinHour.setText(hoursAMPM[rightPin]);
                        }

                        timeRangeDialog.dismiss();

                        //update all alarms
                        ReminderHandler.updateAllReminders();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel drops the changes in leftPin and rightPin; the next open reloads
                        // them from storage.
                        timeRangeDialog.dismiss();
                    }
                });

                timeRangeDialog.show();
            }
        });


        // No ad is requested while the ad type is UNKNOWN_AD, which leaves interstitialAd null so
        // back navigation works normally.
        if (AppController.adType != AppController.UNKNOWN_AD) {
            AdRequest adRequest;
            if (AppController.adType == AppController.PERSONALIZED_AD) {
                adRequest = new AdRequest.Builder().build();
            } else {
                // Setting the "npa" extra to "1" asks AdMob for non-personalized ads; this applies
                // to every ad type except PERSONALIZED_AD.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            // Loading is asynchronous, so back presses before the callback leave without an ad. A
            // failed load changes nothing, and the field stays null.
            InterstitialAd.load(getApplicationContext(), getString(R.string.interstitial_ad_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Closing the ad completes the back navigation it interrupted
                                    // by finishing the activity.
                                    interstitialAd = null;
                                    finish();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // If showing fails, the activity stays open; clearing the
                                    // field lets the next back press leave normally.
                                    interstitialAd = null;
                                }
                            });
                        }
                    });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button goes through onBackPressed, so it also shows a loaded ad
                // first.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // With an ad loaded, back shows it and does not leave; finishing waits for the ad's
        // dismissal callback.
        if (interstitialAd != null) {
            interstitialAd.show(SettingsActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Dismisses a time-range dialog that is still open so it does not outlive the activity's
        // window; pin changes not yet saved are lost.
        if (timeRangeDialog != null) {
            timeRangeDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sets a fade animation for the transition away from this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }
}
