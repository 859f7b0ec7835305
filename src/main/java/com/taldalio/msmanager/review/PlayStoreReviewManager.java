/*
 * Decides when to offer an in-app Play review, using a stored last-prompt day (stored as
 * "yyyy-MM-dd") and a reviewed flag in private SharedPreferences. askForReviewAfter compares whole
 * days since that day with the caller's threshold. When the threshold is met and the flag is
 * false, it requests a ReviewInfo from the Play review library. Only after that asynchronous
 * request succeeds does it show a confirmation dialog. The positive button launches the review
 * flow with that ReviewInfo, and both buttons restamp the stored day.
 */
package com.taldalio.msmanager.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.taldalio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayStoreReviewManager {
    private Activity context;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat dateFormat;
    /**
     * Created once per instance; the same manager both requests the ReviewInfo and launches the
     * flow, as the library expects.
     */
    private ReviewManager manager;
    private String lastAskKey = "PlayStoreReviewManager_LastReviewAskDate";
    private String reviewedKey = "PlayStoreReviewManager_Reviewed";

    public PlayStoreReviewManager(Activity context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("PlayStoreReviewManager", Context.MODE_PRIVATE);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.manager =  ReviewManagerFactory.create(context);
        // A first run stores today, so the first prompt comes only after the given number of days.
        if (!sharedPreferences.contains(lastAskKey)) {
            updateLastReviewDate(false);
        }
    }
    /**
     * Nothing happens while fewer than day whole days have passed; for example, a stored day five
     * days ago with day 7 returns without any request.
     */
    public void askForReviewAfter(int day) {

        Date lastReviewDate = getLastReviewDate();

        int numberOfDaySinceLastReviewDay = numberOfDaysfrom(lastReviewDate);
        if (numberOfDaySinceLastReviewDay >= day) {
            askForReview();
        }
    }

    /**
     * Counts whole days from the parsed date, which is midnight of the stored day. Results are
     * truncated, and any non-positive gap gives 0.
     */
    private int numberOfDaysfrom(Date date) {
        Calendar today = Calendar.getInstance();
        long offset = today.getTimeInMillis() - date.getTime();
        if (offset > 0) {
            return Long.valueOf(TimeUnit.DAYS.convert(offset, TimeUnit.MILLISECONDS)).intValue();
        }
        return 0;
    }

    /**
     * A missing or unparsable value both resolve to now, so either case reads as zero days.
     */
    private Date getLastReviewDate() {
        String stringDate = sharedPreferences.getString(lastAskKey, dateFormat.format(Calendar.getInstance().getTime()));
        try {
            return dateFormat.parse(stringDate);
        } catch (ParseException error) {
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

    /**
     * The review request is made only while the reviewed flag is false, so no network round trip
     * happens after the user accepted once.
     */
    private void askForReview() {
        boolean reviewed = sharedPreferences.getBoolean(reviewedKey, false);
        if (!reviewed){
            Log.e("REVIEWED", "NO");
            // requestReviewFlow returns immediately; the dialog appears only later, from the
            // completion listener.
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    Log.e("TASK", "onComplete");
                    // getResult() throws when the request failed
                    if (!task.isSuccessful()) {
                        // A failed request stores nothing, so the next qualifying call tries
                        // again.
                        return;
                    }
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // Shown from the completion callback using the Activity held since
                    // construction, so the prompt needs the ReviewInfo first.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.review_message_title)
                            .setMessage(R.string.review_message_description)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        // The ReviewInfo captured from the completed request is
                                        // used here. The result Task of launchReviewFlow is not
                                        // observed.
                                        manager.launchReviewFlow(context, reviewInfo);

                                        // Marking reviewed as soon as the flow is launched stops
                                        // all later prompts from this instance's preferences.
                                        updateLastReviewDate(true);

                                }
                            })
                            .setNegativeButton(R.string.review_message_later, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Declining only restarts the waiting period; the reviewed
                                    // flag stays false.
                                    updateLastReviewDate(false);
                                }
                            })
                            .setIcon(android.R.drawable.star_off)
                            .show();

                }

            });
        }
    }
}
