/*
 * Covers notes written from AudioActivity's note prompt and read back by AudioActivity and
 * AccountActivity through the Firebase Realtime Database. openPlayer() opens sermon 10 and runs
 * its service, and writeNote() fills in and submits the prompt. The account tests also push
 * YourNote objects straight to notes/<uid>/all with a server timestamp. Checks cover which list a
 * public or private note reaches, the empty-note guard, newest-first ordering, opening a note's
 * sermon, and the empty and error states.
 */
package com.fenvidex.johnpipersermons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesAndAccountTest {

    private AudioActivity player;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * prev "8" and next "10" are the zero-based positions on either side of sermon 10.
     */
    private void openPlayer() {
        Intent intent = new Intent(Host.app(), AudioActivity.class)
                .putExtra("id", "10").putExtra("url", "https://sermon-audio.example/Ten.mp3")
                .putExtra("title", "Sermon Ten").putExtra("duration", "50:00")
                .putExtra("prev", "8").putExtra("next", "10")
                .putExtra("durationstring", "00:50:00").putExtra("location", "0");
        player = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        Host.runStartedService();
    }

    /** Writes a note through the player's note prompt; gives the prompt, still open or not. */
    private AlertDialog writeNote(String text, boolean priv) {
        // The prompt's header must show the sermon title, and choosing priv reveals the notVisible
        // hint.
        player.findViewById(R.id.note).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sermon Ten", ((TextView) prompt.findViewById(R.id.noteView)).getText().toString());
        ((EditText) prompt.findViewById(R.id.editNote)).setText(text);
        if (priv) {
            ((RadioButton) prompt.findViewById(R.id.priv)).setChecked(true);
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.notVisible).getVisibility());
        }
        // Returns the prompt even after OK so callers can check whether it stayed open.
        prompt.findViewById(R.id.OKbutton).performClick();
        Host.idle();
        return prompt;
    }

    private int count(int listId) {
        return ((ListView) player.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void publicNoteShowsInBothListsAndPrivateOnlyInTheUsers() throws Exception {
        openPlayer();
        // Before any note, the public list has finished loading and shows its empty text.
        Host.idle();
        assertEquals(View.GONE, player.findViewById(R.id.publicListProgress).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.publicListText).getVisibility());

        assertFalse(writeNote("Grace upon grace", false).isShowing());
        assertEquals(1, count(R.id.yourList));
        assertEquals(1, count(R.id.publicList));
        assertEquals(View.GONE, player.findViewById(R.id.publicListText).getVisibility());

        // A private note reaches the user's list only, so the public count stays at 1; the kept
        // item carries the text, its private flag and the sermon id.
        writeNote("Only for me", true);
        assertEquals(2, count(R.id.yourList));
        assertEquals(1, count(R.id.publicList));
        YourNote kept = (YourNote) ((ListView) player.findViewById(R.id.yourList)).getAdapter().getItem(1);
        assertEquals("Only for me", kept.note);
        assertTrue(kept.priv);
        assertEquals("10", kept.audioId);
    }

    @Test
    public void emptyNoteKeepsThePromptOpenAndSavesNothing() throws Exception {
        openPlayer();
        // Whitespace counts as empty: the prompt stays open with a toast and no notes node is
        // created, and Cancel then closes it.
        AlertDialog prompt = writeNote("   ", false);
        assertTrue(prompt.isShowing());
        assertEquals("Please write your note first.", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.read("notes").exists());
        prompt.findViewById(R.id.btnCancel).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void accountListsTheUsersNotesNewestFirstAndOpensTheirSermon() throws Exception {
        openPlayer();
        writeNote("First thoughts", false);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The note built with true as its fifth argument is not listed, so of these three notes
        // only two show.
        FirebaseDatabase.getInstance().getReference("notes/" + uid + "/all").push().setValue(
                new YourNote("4", "Later thoughts", true, uid, false, 0, "Sermon Four", ServerValue.TIMESTAMP));
        FirebaseDatabase.getInstance().getReference("notes/" + uid + "/all").push().setValue(
                new YourNote("5", "Taken back", false, uid, true, 0, "Sermon Five", ServerValue.TIMESTAMP));

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Host.idle();
        // The intro names Sermon Ten, which the player opened earlier in this test, at 00:00.
        assertEquals("Continue and listen to Sermon Ten at 00:00", ((TextView) account.findViewById(R.id.intro)).getText().toString());
        ListView notes = account.findViewById(R.id.noteList);
        assertEquals(2, notes.getAdapter().getCount());
        assertEquals(View.INVISIBLE, account.findViewById(R.id.yourListText).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.yourListProgress).getVisibility());
        View newest = notes.getAdapter().getView(0, null, notes);
        assertEquals("Later thoughts", ((TextView) newest.findViewById(R.id.note_text)).getText().toString());
        assertEquals(" (private)", ((TextView) newest.findViewById(R.id.note_private)).getText().toString());
        assertEquals("Sermon Four", ((TextView) newest.findViewById(R.id.note_title)).getText().toString());

        // Drains any earlier started activity so the next one read is the click's.
        Host.nextStartedActivity();
        newest.performClick();
        // The sermon is looked up off the main thread, hence the wait. The opened intent holds the
        // catalogue's title, neighbours and duration for id 4, not the title stored in the note.
        Host.waitFor(() -> org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent opened = Host.nextStartedActivity();
        assertEquals(AudioActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("id"));
        assertEquals("Biographies and the Christian Life", opened.getStringExtra("title"));
        assertEquals("2", opened.getStringExtra("prev"));
        assertEquals("4", opened.getStringExtra("next"));
        assertEquals("1:05:52", opened.getStringExtra("duration"));
    }

    @Test
    public void aNoteOfAMissingSermonOpensNoPlayerAndAClosedAccountStopsListening() throws Exception {
        // Signs in directly since no player runs here. Id 999 has no catalogue entry, so clicking
        // its note closes the progress dialog with an error toast and opens nothing.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference notes = FirebaseDatabase.getInstance().getReference("notes/" + uid + "/all");
        notes.push().setValue(new YourNote("999", "Lost", false, uid, false, 0, "Sermon Gone", ServerValue.TIMESTAMP));
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        Host.idle();
        ListView list = controller.get().findViewById(R.id.noteList);

        list.getAdapter().getView(0, null, list).performClick();
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something is wrong. Please check your Internet connection and try again!",
                ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStartedActivity());

        // After destroy the adapter reports no rows and stays empty even after a later push.
        controller.pause().stop().destroy();
        notes.push().setValue(new YourNote("4", "After", false, uid, false, 0, "Sermon Four", ServerValue.TIMESTAMP));
        Host.idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void accountWithoutNotesShowsTheEmptyText() throws Exception {
        FirebaseAuth.getInstance().signInAnonymously();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Host.idle();
        // With no notes the empty text shows, and with nothing saved the intro names the
        // catalogue's first sermon at 00:00.
        Host.idle();
        assertEquals(View.VISIBLE, account.findViewById(R.id.yourListText).getVisibility());
        assertEquals("Continue and listen to A Call to Holy Living at 00:00",
                ((TextView) account.findViewById(R.id.intro)).getText().toString());
    }
}
