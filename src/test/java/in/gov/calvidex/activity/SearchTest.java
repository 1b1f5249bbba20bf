/*
 * Robolectric tests of SearchActivity against the web service the tests start. A typed or spoken
 * keyword fills the results grid, and a tapped book shows its chapters. The mic mutes music until
 * five silent seconds pass. A storage permission granted in the system dialog leads on to the
 * download confirmation, and a confirmed download stores both the chapter file and its database
 * row. The helpers build the screen with permissions granted and wait until the RecyclerViews have
 * laid out their rows.
 */
package in.gov.calvidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    private static SearchActivity search() {
        // Permissions are granted before the activity is built so that its start-up checks pass; a
        // test can still deny them afterwards.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
    }

    private static RecyclerView results(SearchActivity activity, int count) {
        RecyclerView grid = activity.findViewById(R.id.activity_search_rcv);
        // Waits until both the adapter count and the laid-out child count reach the expected
        // number, so that getChildAt finds every row afterwards.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return grid;
    }

    private static RecyclerView chaptersOf(SearchActivity activity, RecyclerView grid, int position) {
        // Clicks the inner layout of the row at the given position.
        grid.getChildAt(position).findViewById(R.id.row_elibbooklist_item_ln).performClick();
        RecyclerView chapters = activity.findViewById(R.id.activity_search_rcv_bookdetails);
        // No chapter count is fixed here; the wait ends once every adapter item has a view.
        waitUntil(() -> chapters.getAdapter() != null && chapters.getChildCount() == chapters.getAdapter().getItemCount());
        return chapters;
    }

    @Test
    public void aTypedKeywordShowsTheMatchingBooksAndATappedOneItsChapters() {
        SearchActivity activity = search();
        EditText field = activity.findViewById(R.id.activity_search_et_search);
        // The keyword has spaces around it, and the three results below show it still matches.
        field.setText("  mathematics ");
        // The cancel icon appears as soon as the field has text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_iv_cancle).getVisibility());
        activity.findViewById(R.id.activity_search_iv_search).performClick();
        RecyclerView grid = results(activity, 3);
        assertEquals("Mathematics VI", ((TextView) grid.getChildAt(0).findViewById(R.id.row_elibbooklist_item_title)).getText().toString());
        assertEquals(3, chaptersOf(activity, grid, 0).getAdapter().getItemCount());
        assertEquals("Mathematics VI", ((TextView) activity.findViewById(R.id.activity_search_txt_title_bookdetails)).getText().toString());

        // Back is pressed to leave the chapter list before the second search.
        activity.onBackPressed();
        field.setText("SCIENCE");
        // The keyboard's done action runs the search just as the icon does, and the upper-case
        // SCIENCE finds two books.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        results(activity, 2);

        activity.findViewById(R.id.activity_search_iv_cancle).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_search_iv_cancle).getVisibility());
        activity.findViewById(R.id.activity_search_iv_search).performClick();
        // An empty field leads to the toast "no match". String.valueOf turns a missing toast into
        // the text null, so the check keeps waiting rather than failing.
        waitUntil(() -> "no match".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRecognisedPhraseRunsTheSameSearch() {
        SearchActivity activity = search();
        activity.findViewById(R.id.activity_search_iv_mic).performClick();
        Bundle results = new Bundle();
        // The field ends up holding "kerala", so the first recognition result is the one searched
        // and the second is ignored.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("kerala", "carolina")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        RecyclerView grid = results(activity, 1);
        assertEquals("kerala", ((EditText) activity.findViewById(R.id.activity_search_et_search)).getText().toString());
        assertEquals("Kerala Science VIII", ((TextView) grid.getChildAt(0).findViewById(R.id.row_elibbooklist_item_title)).getText().toString());
    }

    @Test
    public void silenceEndsListeningAfterFiveSecondsWithTheMusicBack() {
        SearchActivity activity = search();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.activity_search_iv_mic).performClick();
        // Opening the mic mutes the music stream.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Moving the looper five seconds ahead with no speech result lets the silence timeout end
        // listening and unmute the music.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aGrantInTheSystemDialogGoesOnToTheDownload() {
        SearchActivity activity = search();
        // The storage permissions are taken back after setup, so the download has to ask for them.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) activity.findViewById(R.id.activity_search_et_search)).setText("kerala");
        activity.findViewById(R.id.activity_search_iv_search).performClick();
        chaptersOf(activity, results(activity, 1), 0);
        ((CheckBox) activity.findViewById(R.id.activity_search_chk_selectall)).setChecked(true);
        activity.findViewById(R.id.activity_search_btn_bookdetails_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The test grants what was asked and reports the result itself, as the system dialog
        // would. The new int array is zero-filled, and 0 is PERMISSION_GRANTED for each
        // permission.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(activity.getString(R.string.label_are_you_sure_you_want_to_download_book),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aDownloadStoresTheChapter() throws Exception {
        SearchActivity activity = search();
        ((EditText) activity.findViewById(R.id.activity_search_et_search)).setText("kerala");
        activity.findViewById(R.id.activity_search_iv_search).performClick();
        RecyclerView chapters = chaptersOf(activity, results(activity, 1), 0);
        ((CheckBox) activity.findViewById(R.id.activity_search_chk_selectall)).setChecked(true);
        activity.findViewById(R.id.activity_search_btn_bookdetails_download).performClick();
        // Pressing the positive button confirms the dialog and starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download is done once the service has logged one for id 1051 and no chapter log row
        // remains in the database.
        waitUntil(() -> standIn.downloadLogs.contains("1051") && app().getDatabaseHelper().getChapterLogData() == null);
        ChapterModel stored = app().getDatabaseHelper().getChapterList("106").get(0);
        // The expected file name is the reader book id, then 106 and 1, joined by underscores and
        // ending in .epub; 106 is the same id used to read the chapter list above.
        assertTrue(new File(Utils.createExtDir(app()), stored.getReaderBookId() + "_106_1.epub").isFile());
        assertEquals(1, chapters.getAdapter().getItemCount());
    }
}
