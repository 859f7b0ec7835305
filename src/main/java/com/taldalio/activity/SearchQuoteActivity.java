/*
 * Shows an alphabet-indexed, fast-scrolling list of text labels read from a language-specific
 * asset file, with a banner ad below unless a stored purchase flag turns ads off. onCreate reads
 * that flag first and then either hides the banner container or fills it with a loaded banner. It
 * then reads the labels with readLabels, hands them to a LabelAdapter and styles the index bar.
 * The toolbar back arrow finishes the activity.
 */
package com.taldalio.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.taldalio.R;
import com.taldalio.data.LabelAdapter;
import com.taldalio.msmanager.advertisement.BannerAdvertisement;
import com.taldalio.utility.DeviceUtility;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SearchQuoteActivity extends AppCompatActivity {

    IndexFastScrollRecyclerView recyclerView;
    FrameLayout bannerContainer;
    BannerAdvertisement banner;

    ImageView back;

    private boolean noAds;

    ArrayList<String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quote);

        // The "noads" key in the private "purchases" preferences defaults to false, so ads show
        // until something stores true there.
        noAds = getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("noads", false);
        recyclerView = findViewById(R.id.searchquote_recycler);
        bannerContainer = findViewById(R.id.banner_container);

        if(noAds){
            // INVISIBLE keeps the container's space in the layout, where GONE would collapse it.
            bannerContainer.setVisibility(View.INVISIBLE);
        } else {
            // The banner is only created on the ad path, so the banner field stays null when ads
            // are off.
            banner = new BannerAdvertisement(this);
            banner.loadAd();
            bannerContainer.addView(banner.getBanner());
        }

        back = findViewById(R.id.toolbar_back);
        back.setVisibility(View.VISIBLE);

        // The asset is read synchronously on the main thread before the adapter exists, so the
        // list starts fully populated.
        labels = readLabels();

        LabelAdapter adapter = new LabelAdapter(labels,this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //Hide index bar stroke
        recyclerView.setIndexBarStrokeVisibility(false);
        //If you want you can choose color of index text preview color
        recyclerView.setPreviewColor(R.color.colorPrimary);

        //If you want you can choose color of index text preview text color
        recyclerView.setPreviewTextColor(R.color.textColor);

        //If you want you can choose color of indexbar color
        recyclerView.setIndexBarColor(R.color.colorPrimary);

        //If you want you can choose color of indexbar text color
        recyclerView.setIndexBarTextColor(R.color.textColor);

        recyclerView.setIndexbarMargin(20);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds the asset name from DeviceUtility.getLanguage(); for example, a result of "en" opens
     * "label_en.txt". Each line becomes one label in file order. On an IOException, such as a
     * missing asset, the stack trace is printed and the lines read so far are returned, possibly
     * none, so the screen shows an empty list instead of failing.
     */
    private ArrayList<String> readLabels(){

        String temp;

        ArrayList<String> crtLabels = new ArrayList<>();

        AssetManager assetManager = getAssets();
        String fileName = "label_"+DeviceUtility.getLanguage()+".txt";

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));

            // readLine strips line terminators, and blank lines become empty-string labels.
            while ((temp = reader.readLine()) != null){
                crtLabels.add(temp);
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return crtLabels;
    }
}
