package com.taldalio.msmanager.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.taldalio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppGalleryReviewManager {

    private Activity context;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat dateFormat;
    /**
     * Both keys are written together by updateLastReviewDate, so a stored date always has a
     * reviewed flag beside it.
     */
    private String lastAskKey = "AppGalleryReviewManager_LastReviewAskDate";
    private String reviewedKey = "AppGalleryReviewManager_Reviewed";

    public AppGalleryReviewManager(Activity context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("AppGalleryReviewManager", Context.MODE_PRIVATE);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Seeding today on first construction means the first prompt waits the full day count from
        // first launch, not from install.
        if (!sharedPreferences.contains(lastAskKey)) {
            updateLastReviewDate(false);
        }
    }

    public void askForReviewAfter(int day) {

        Date lastReviewDate = getLastReviewDate();

        // The stored day parses to midnight local time, so hours already passed today count. For
        // example, 3 days and 5 hours after that midnight gives 3, which is enough when day is 3.
        int numberOfDaySinceLastReviewDay = numberOfDaysfrom(lastReviewDate);
        if (numberOfDaySinceLastReviewDay >= day) {
            askForReview();
        }
    }

    private int numberOfDaysfrom(Date date) {
        Calendar today = Calendar.getInstance();
        long offset = today.getTimeInMillis() - date.getTime();
        // A stored day later than now, as after a clock change, gives zero days instead of a
        // negative count.
        if (offset > 0) {
            // TimeUnit.convert truncates, so 47 hours gives 1 day.
            return Long.valueOf(TimeUnit.DAYS.convert(offset, TimeUnit.MILLISECONDS)).intValue();
        }
        return 0;
    }

    private Date getLastReviewDate() {
        // The default is today, so a missing key yields zero days rather than a prompt.
        String stringDate = sharedPreferences.getString(lastAskKey, dateFormat.format(Calendar.getInstance().getTime()));
        try {
            return dateFormat.parse(stringDate);
        } catch (ParseException error) {
            // An unparsable stored value is also treated as today, which delays the prompt instead
            // of failing.
            return Calendar.getInstance().getTime();
        }
    }

    private void updateLastReviewDate(boolean reviewed) {
        String todayString = dateFormat.format(Calendar.getInstance().getTime());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(lastAskKey, todayString);
        editor.putBoolean(reviewedKey, reviewed);
        editor.apply();
    }

    private void askForReview() {
        boolean reviewed = sharedPreferences.getBoolean(reviewedKey, false);
        // After the positive button stores true, every later call returns here without a prompt.
        // The constructor only resets the flag when no date is stored.
        if (!reviewed){
            Log.e("REVIEWED", "NO");
            new AlertDialog.Builder(context)
                    .setTitle(R.string.review_message_title)
                    .setMessage(R.string.review_message_description)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("appmarket://details?id=" + context.getPackageName()))
                            );

                            updateLastReviewDate(true);
                        }
                    })
                    .setNegativeButton(R.string.review_message_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // "Later" restarts the waiting period from today. Closing the dialog
                            // any other way writes nothing, so the next call may ask again.
                            updateLastReviewDate(false);
                        }
                    })
                    .setIcon(android.R.drawable.star_off)
                    .show();
        }
    }
}
