/*
 * Shows quotes fetched from a remote API for the comma-separated labels passed by PhotoActivity,
 * and can save the image made from them. onCreate reads the "label" and "image" extras, then
 * setupQuotes fetches and parses the JSON on a worker thread and installs a QuoteAdapter on the UI
 * thread. Reaching the end of the list repeats the same request and appends the results, with
 * loadingMore allowing one extra fetch at a time. headerText shows the labels, translated through
 * a dictionary on non-English devices when they come from an image.
 */
package com.taldalio.activity;

import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.R;
import com.taldalio.data.Quote;
import com.taldalio.data.QuoteAdapter;
import com.taldalio.msmanager.advertisement.BannerAdvertisement;
import com.taldalio.utility.API;
import com.taldalio.utility.DeviceUtility;
import com.taldalio.utility.ImageManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ImageView backButton, saveButton;
    TextView quoteLabelsText;
    CardView cardLoading;

    QuoteAdapter quoteAdapter;
    /**
     * Empty means no labels: the header shows the no-labels text and callFunctions sends no
     * keywords parameter.
     */
    String labels = "";
    /**
     * Controls whether the save layout is shown, whether labels are translated, and is passed to
     * QuoteAdapter.
     */
    boolean hasImage;
    private boolean noAds;
    /**
     * Volatile because it is set on the UI thread and cleared either on the UI thread or, after a
     * JSON error, on the fetch thread.
     */
    private volatile boolean loadingMore;

    LinearLayout saveLayout;
    BannerAdvertisement banner;
    FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);

        // Same preferences file and key as PhotoActivity, so a purchase hides banners in both
        // screens.
        SharedPreferences purchases = getSharedPreferences("purchases", 0);
        this.noAds = purchases.getBoolean("noads", false);

        recyclerView = findViewById(R.id.quote_recycler);
        backButton = findViewById(R.id.toolbar_back);
        saveButton = findViewById(R.id.toolbar_save);
        quoteLabelsText = findViewById(R.id.quote_labels);
        cardLoading = findViewById(R.id.card_loading_wait);

        bannerContainer = findViewById(R.id.banner_container);
        if(this.noAds)
            bannerContainer.setVisibility(View.INVISIBLE);
        else{
            this.banner = new BannerAdvertisement(this);
            banner.loadAd();
            bannerContainer.addView(banner.getBanner());
        }
        saveLayout = findViewById(R.id.toolbar_save_layout);

        // labels stays "" (no labels) unless a non-null "label" extra is present. hasImage is read
        // only in that case and otherwise stays false.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("label") && extras.getString("label") != null){
            labels = extras.getString("label");
            hasImage = extras.getBoolean("image");
        }

        setupQuotes(labels);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading card stays up until the media scan of the saved file reports
                // completion.
                cardLoading.setVisibility(View.VISIBLE);

                MediaScannerConnection.OnScanCompletedListener mScanCompleted =
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                // The scan callback is not guaranteed to run on the UI thread, so
                                // hiding the card and showing the dialog are posted there.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        cardLoading.setVisibility(View.INVISIBLE);
                                        new AlertDialog.Builder(QuoteActivity.this)
                                                .setTitle(R.string.app_name)
                                                .setIcon(ContextCompat.getDrawable(QuoteActivity.this,
                                                        R.mipmap.ic_launcher_round))
                                                .setMessage(getString(R.string.editing_image_saved))
                                                .show();
                                    }
                                });
                            }
                        };
                ImageManager.savePermanentImage(QuoteActivity.this, mScanCompleted);
            }
        });

        // Saving is offered only when the quotes come from a photo.
        if(hasImage)
            saveLayout.setVisibility(View.VISIBLE);
    }

    private void setupQuotes(final String labels){
        // The card is hidden once the first page arrives; on a JSONException the activity finishes
        // instead.
        cardLoading.setVisibility(View.VISIBLE);

        // headerText only reassigns its own parameter, so the labels sent to the API keep their
        // raw "a,b" form.
        headerText(labels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call and parsing run off the UI thread; only the adapter setup
                    // is posted back.
                    final ArrayList<Quote> quotes = processJSON(callFunctions(labels));

                    runOnUiThread(new Runnable() {
                        public void run() {
                            cardLoading.setVisibility(View.GONE);
                            quoteAdapter = new QuoteAdapter(quotes, hasImage);
                            recyclerView.setAdapter(quoteAdapter);

                            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // Reaching the bottom repeats the same request and appends the
                                    // results. With one quote or none, no more are fetched. Scroll
                                    // events that come while a fetch runs start no other.
                                    if (!recyclerView.canScrollVertically(1) &&  quoteAdapter.listQuotes.size() > 1 && !loadingMore) {
                                        loadingMore = true;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    final ArrayList<Quote> new_quotes = processJSON(callFunctions(labels));
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // The list is changed on the UI thread, which
                                                            // the RecyclerView reads it on. The old size is
                                                            // the insert position. With 10 quotes and 8 new
                                                            // ones, rows 10 to 17 are reported as inserted.
                                                            final int actual_quotes = quoteAdapter.listQuotes.size();
                                                            quoteAdapter.listQuotes.addAll(new_quotes);
                                                            quoteAdapter.notifyItemRangeInserted(actual_quotes, new_quotes.size());
                                                            loadingMore = false;
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Clearing the flag on failure lets the next scroll
                                                    // to the bottom try again.
                                                    loadingMore = false;
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed closes the screen rather than showing an
                    // empty list.
                    finish();
                }
            }
        }).start();
    }

    private void headerText(String labels){
        if(labels.equals("")){
            quoteLabelsText.setText(getString(R.string.quote_nolabels));
        }
        else if (!DeviceUtility.getLanguage().equals("en") && this.hasImage){
            // Translation applies only on a non-English device and only for labels from a photo;
            // otherwise labels are shown as passed in.
            labels = translateLabels(labels);
            quoteLabelsText.setText(String.format(getString(R.string.quote_labels), labels));
        }
        else {
            // Adds a space after each comma for display, so "dog,cat" is shown as "dog, cat".
            labels = labels.replace(",", ", ");
            quoteLabelsText.setText(String.format(getString(R.string.quote_labels), labels));
        }
    }

    private String translateLabels(String labels){
        String[] labelsArray = labels.split(",");
        Bundle dictionary = DeviceUtility.getDictionary(getAssets());
        String translated = "";

        for(String label : labelsArray){
            // Labels with no dictionary entry are dropped, so the result can be shorter than the
            // input or empty.
            if(dictionary.getString(label) != null){
                // Prepending reverses the order: for "dog,cat" with entries D and C the string
                // goes "D, " then "C, D, ".
                translated = dictionary.getString(label) + ", " + translated;
            }
        }
        if(!translated.equals("")){
            // Removes the trailing ", " (two characters), giving "C, D"; an empty result is
            // returned as is.
            translated = translated.substring(0, translated.length() -2);
        }
        return translated;
    }

    public JSONObject callFunctions(String keywords) {
        String functions = API.functionsUrl + "?lang=" + DeviceUtility.getLanguage();
        // Spaces are removed from the keywords, so "dog,hot dog" is sent as keywords=dog,hotdog;
        // with no labels only the lang parameter is sent.
        if(!keywords.equals(""))
            functions += "&keywords=" + keywords.replace(" ", "");
        return API.callAPI(functions);
    }

    private ArrayList<Quote> processJSON(JSONObject dataValues) throws JSONException{
        ArrayList<Quote> quotes = new ArrayList<>();
        // Every top-level key is visited in the order keys() returns, and its quotes are appended
        // in array order.
        Iterator<String> iter = dataValues.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // The value is re-parsed as a JSON array; a value that is not an array throws
            // JSONException, which both callers handle.
            JSONArray jsonArray = new JSONArray(dataValues.get(key).toString());

            for(int i = 0; i < jsonArray.length(); i++)
                quotes.add(new Quote(jsonArray.getJSONObject(i)));
        }
        return quotes;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen, returning to the activity below it.
        finish();
    }
}
