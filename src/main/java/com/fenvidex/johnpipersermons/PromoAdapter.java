/*
 * Binds Promo items to rows of the app_item layout. Each row shows the promo's bold line as its
 * title and loads its image with Picasso behind a spinning progress placeholder. Tapping a row
 * logs an analytics event and opens the promoted package's store page. Rows are recycled, so the
 * text, image and click listener are all set again on each bind.
 */
package com.fenvidex.johnpipersermons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromoAdapter extends ArrayAdapter<Promo> {
    Context ctxt;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PromoAdapter(Context context, ArrayList<Promo> users) {
        // Resource id 0 is passed because getView inflates its own layout and never uses a default
        // one.
        super(context, 0, users);
        this.ctxt = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Promo dataModal = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated with attachToRoot false because the parent adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
        }
        // Lookup view for data population
        TextView title = convertView.findViewById(R.id.title);
        ImageView image = convertView.findViewById(R.id.image);
        // Populate the data into the template view using the data object
        title.setText(dataModal.getBoldLine());
        // A new spinner is built for each bind and shown as the placeholder until Picasso sets the
        // image.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ctxt);
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(ctxt, R.color.colorPrimary),
                ContextCompat.getColor(ctxt, R.color.colorPrimaryDark),
                ContextCompat.getColor(ctxt, R.color.colorAccent));
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setStrokeWidth(8f);
        circularProgressDrawable.start();

        Picasso.get().load(dataModal.getImageLink()).placeholder(circularProgressDrawable).into(image);

        // Clips the image to its view's outline, so a rounded background rounds the picture too.
        image.setClipToOutline(true);
        // Open the app's store page, falling back to the web store
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("TapAppInstall", null);
                Intent intent;
                String packageAppString = dataModal.getAppPackage();
                // The market: scheme opens the store app; when no activity handles it,
                // startActivity throws ActivityNotFoundException and the web store URL is opened
                // instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packageAppString));
                    ctxt.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" + packageAppString));
                    ctxt.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
