/*
 * Reads the database's apps node once, turns each child into a Promo and shows the results through
 * PromoAdapter; the list stays empty until that read answers.
 */
package com.fenvidex.johnpipersermons;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the promoted apps stored under the database's "apps" node; a row opens the app's store
 * page.
 */
public class PromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        final ListView appList = findViewById(R.id.appList);

        // A single read, not a live listener, so later changes to the node appear only when the
        // screen is opened again.
        FirebaseDatabase.getInstance().getReference("apps").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Promo> apps = new ArrayList<>();
                for (DataSnapshot app : dataSnapshot.getChildren()) {
                    apps.add(app.getValue(Promo.class));
                }
                appList.setAdapter(new PromoAdapter(PromoActivity.this, apps));
            }

            // A cancelled read leaves the list without an adapter, so it stays empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
