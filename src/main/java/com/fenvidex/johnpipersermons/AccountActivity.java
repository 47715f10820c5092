/*
 * Shows the signed-in user's notes and a link back to the last played sermon, and opens the audio
 * player for either. loadNotes binds a live database list of the user's visible notes, newest
 * first; tapping a note puts its shifted id into the audioId field and runs
 * FetchThisAudioAsyncTask. That task asks the bucket server for that one sermon, fills the audio
 * fields on a worker thread and then starts AudioActivity with them. onResume rebuilds the
 * "continue" line from saved preferences each time the screen returns, and onDestroy stops the
 * list listener that loadNotes started.
 */
package com.fenvidex.johnpipersermons;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.fenvidex.johnpipersermons.helper.HttpJsonParser;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
* An {@link android.app.Activity} which shows the current user's notes and the last played audio.
*/
public class AccountActivity extends AppCompatActivity {

	private FirebaseAuth mAuth;
	private FirebaseUser currentUser;
	private FirebaseListAdapter noteAdapter;

	private TextView intro;
	private ListView yourList;
	private TextView yourListText;
	private ProgressBar yourProgressList;


	private ProgressDialog pDialog;
	private String bucketurl;
	private String bucket;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * The audio fields are shared between the note click, doInBackground and onPostExecute;
	 * audioId is the requested offset going in and the sermon's own id coming out.
	 */
	private String audioId;
	private String audioTitle;
	private String audioUrl;
	private String audioDuration;
	private String audioPrev;
	private String audioNext;
	private String audioDurationString;
	private String audioLocation;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getSupportActionBar may return null, for example under a theme without an action
			// bar, so the empty catch only skips the title.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getSupportActionBar().setTitle("Your Account");
		} catch (NullPointerException e) {

		}
		setContentView(R.layout.activity_account);

		intro = findViewById(R.id.intro);
		yourList = findViewById(R.id.noteList);
		yourListText = findViewById(R.id.yourListText);
		yourProgressList = findViewById(R.id.yourListProgress);

		// The bucket name and server url are read once here and then used by every fetch this
		// screen starts.
		bucket = getString(R.string.bucket);
		bucketurl = getString(R.string.bucketurl);

		// Runs before the analytics instance is set, which works because the analytics field is
		// only read later from click handlers.
		loadNotes();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the note list only for a signed-in user; without one no adapter exists, which is why
	 * onDestroy checks for null.
	 */
	private void loadNotes(){
		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

		Query myQuery;
		if (currentUser != null) {
			String uid = currentUser.getUid();

			// Reads notes/<uid>/all and keeps only the children whose hidden field equals false.
			myQuery = FirebaseDatabase.getInstance().getReference("notes/"+uid+"/all")
                .orderByChild("hidden")
                .equalTo(false);

			FirebaseListOptions<YourNote> options = new FirebaseListOptions.Builder<YourNote>()
				.setQuery(myQuery, YourNote.class)
				.setLayout(R.layout.note_item_user)
				.build();


			noteAdapter = new FirebaseListAdapter<YourNote>(options) {
				@Override
				protected void populateView(View v, YourNote model, int position) {
					PrettyTime p = new PrettyTime();
					// The timestamp's string form is parsed as epoch milliseconds and shown as a
					// relative phrase by PrettyTime.
					String timestampago = p.format(new Date(Long.valueOf(model.timestamp.toString())));
					String priv = "public";
					if(model.priv) {
						priv = "private";
					}
					((TextView) v.findViewById(R.id.note_time)).setText(timestampago);
					((TextView) v.findViewById(R.id.note_private)).setText(" (" + priv + ")");
					((TextView) v.findViewById(R.id.note_text)).setText(model.note+"");
					((TextView) v.findViewById(R.id.note_title)).setText(model.audioTitle);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFirebaseAnalytics.logEvent("TapNoteAccount", null);
							// The stored note id is shifted down by one here to the sermon's
							// offset, so a note with audioId "10" requests offset 9.
							audioId = Integer.toString(Integer.parseInt(model.audioId) - 1);
							new FetchThisAudioAsyncTask().execute();
						}
					});
				}

				// Reverses the query order so the last note comes first: with 5 notes, position 0
				// maps to index 4 and position 4 to index 0.
				@Override
				public YourNote getItem(int position) {
					return super.getItem(getCount() - 1 - position);
				}

				// Runs a separate one-time read of the same query to choose between the list and
				// the empty text; the progress bar is hidden in both cases.
				@Override
				public void onDataChanged() {
					// Show the list if there are notes, otherwise show the empty text.
					myQuery.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
							if (dataSnapshot.exists()){
								yourList.setVisibility(View.VISIBLE);
								yourListText.setVisibility(View.INVISIBLE);
								yourProgressList.setVisibility(View.GONE);
							} else {
								yourList.setVisibility(View.INVISIBLE);
								yourListText.setVisibility(View.VISIBLE);
								yourProgressList.setVisibility(View.GONE);
							}
						}

						@Override
						public void onCancelled(DatabaseError databaseError) {
						}
					});
				}

				@Override
				public void onError(DatabaseError databaseError) {
					super.onError(databaseError);

				}
			};
			yourList.setAdapter(noteAdapter);
			// Must be paired with stopListening in onDestroy, or the adapter keeps receiving
			// updates after the screen is gone.
			noteAdapter.startListening();
		}
	}

	private class FetchThisAudioAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AccountActivity.this);
			pDialog.setMessage("Loading. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			HttpJsonParser jsonParser = new HttpJsonParser();
			HashMap<String, String> params = new HashMap<>();
			params.put("bucket", bucket);
			// The server offset is audioId, as the note click set it before this task runs.
			params.put("offset", audioId);
			params.put("limit", "1");

			JSONObject json = jsonParser.makeHttpRequest(bucketurl,"GET", params);

			try {
				// A failed request gives no answer, which counts as no success.
				int success = json == null ? 0 : json.getInt("success");
				if (success == 1) {
					JSONArray result = json.getJSONArray("data");
					int rows = json.getInt("rows");
					JSONObject rec = result.getJSONObject(0);

					String audioTitleA = rec.getString("title");
					String audioIdA = rec.getString("id");
					String audioUrlA = rec.getString("url");
					// Strips leading zeros from the duration: "00:05:30" becomes "5:30",
					// "00:45:10" becomes "45:10", and "01:02:03" becomes "1:02:03".
					String audioDurationA = rec.getString("duration").replaceAll("^0(?:0:0?)?", "");

					// The neighbours wrap around the total row count: with 50 rows, offset 0 gives
					// prev 49 and next 1, and offset 49 gives next 0.
					int prevInt = Integer.parseInt(audioId) - 1;
					int nextInt = Integer.parseInt(audioId) + 1;
					if (prevInt < 0) { prevInt = rows - 1; }
					if (nextInt > rows - 1) { nextInt = 0; }

					// These fields are only overwritten on success == 1; otherwise no url is
					// returned and onPostExecute starts no player.
					audioId = audioIdA;
					audioTitle = audioTitleA;
					audioUrl = audioUrlA;
					audioDuration = audioDurationA;
					audioPrev = prevInt+"";
					audioNext = nextInt+"";
					// Unlike audioDuration, this keeps the server's duration text unstripped.
					audioDurationString = rec.getString("duration");
					// A sermon opened from a note always starts from position zero.
					audioLocation = "0";
					return audioUrl;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// The dialog was created in onPreExecute and is always dismissed here, before
			// navigating; without a fetched url the error is shown on this, the main thread.
			pDialog.dismiss();
			if (file_url == null) {
				Toast.makeText(getApplicationContext(),
					"Something is wrong. Please check your Internet " +
					"connection and try again!", Toast.LENGTH_LONG)
					.show();
				return;
			}

			Intent i = new Intent(AccountActivity.this, AudioActivity.class);
			i.putExtra("id", audioId);
			i.putExtra("url", audioUrl);
			i.putExtra("title", audioTitle);
			i.putExtra("duration", audioDuration);
			i.putExtra("prev", audioPrev);
			i.putExtra("next", audioNext);
			i.putExtra("durationstring", audioDurationString);
			i.putExtra("location", audioLocation);
			startActivity(i);
		}
	}

	/**
	 * Formats milliseconds as [h:]mm:ss, showing hours only when nonzero: 3,725,000 ms gives
	 * "1:02:05" and 65,000 ms gives "01:05".
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		int hours = (int)( milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

		if(hours > 0){
			finalTimerString = hours + ":";
		}

		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;

		return  finalTimerString;
	}

	@Override
	protected void onResume() {
		super.onResume();
			// When nothing has been saved under AUDIO_FILE, a default JSON built from string
			// resources stands in, with position "0".
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AccountActivity.this);

			// Get the audio to continue from the last position
			String toContinue = settings.getString("AUDIO_FILE",
				"{\"audioDuration\":\""+getString(R.string.audio_duration)+"\"" +
					",\"audioDurationString\":\""+getString(R.string.audio_duration_string)+"\"" +
					",\"audioId\":\"1\"" +
					",\"audioNext\":\"1\"" +
					",\"audioPosition\":\"0\"" +
					",\"audioPrev\":\""+getString(R.string.audio_prev)+"\"" +
					",\"audioTitle\":\""+getString(R.string.audio_title)+"\"" +
					",\"audioUrl\":\""+getString(R.string.audio_url)+"\"" +
					"}");

			Log.i("AUDIO:",toContinue+"");

			Gson gson = new Gson();
			// Gson matches the JSON keys to AudioFile's field names, so renaming a field there
			// breaks this read.
			final AudioFile audioFile = gson.fromJson(toContinue, AudioFile.class);

			// audioPosition must parse as a long number of milliseconds; the default "0" shows as
			// "00:00".
			intro.setText("Continue and listen to "+audioFile.getAudioTitle()+" at "+milliSecondsToTimer(Long.parseLong(audioFile.getAudioPosition())));

			// The listener captures this audioFile, so each onResume replaces it with the latest
			// saved state.
			intro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("TapAudioLatestAccount", null);
				Intent i = new Intent(AccountActivity.this, AudioActivity.class);
				i.putExtra("id", audioFile.getAudioId());
				i.putExtra("url", audioFile.getAudioUrl());
				i.putExtra("title", audioFile.getAudioTitle());
				i.putExtra("duration", audioFile.audioDuration);
				i.putExtra("prev", audioFile.getAudioPrev());
				i.putExtra("next", audioFile.getAudioNext());
				i.putExtra("durationstring", audioFile.getAudioDurationString());
				i.putExtra("location", audioFile.getAudioPosition());
				startActivity(i);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// noteAdapter stays null when no user was signed in during onCreate.
		if (noteAdapter != null) {
			noteAdapter.stopListening();
		}
	}

}
