/*
 * Tests the saved-GIFs gallery. Each test first writes a one-frame GIF and a JPEG frame into the
 * workspace and registers them with Utils.saveTempGif, which makes a single list entry. The tests
 * then check the entry's row, playing it, share mode, delete mode with its confirmation dialog,
 * and that the entry is still listed after a new activity starts over the same workspace. Share
 * and delete are modes set by buttons, and they change what a row tap does.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanor.videotogif.Fragment.GalleryFragment;
import com.beltanor.videotogif.Fragment.MainFragment;
import com.beltanor.videotogif.Fragment.PlayerGifFragment;
import com.beltanor.videotogif.Utils.ContentInfo;
import com.beltanor.videotogif.Utils.GifEncoder;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GalleryTest extends AppTestCase {

    // A GIF saved as the GIF screen saves it: its frame and temp.gif, then Utils.saveTempGif
    ContentInfo saveGif() throws Exception {
        // A 32x24 red bitmap serves both as the JPEG frame and as the GIF's only frame.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Utils.m_strFrame = Utils.OUT_FOLDER_PATH + "/frame.jpg";
        // try-with-resources closes both streams before the save, so each file is complete when it
        // is read.
        try (FileOutputStream frame = new FileOutputStream(Utils.m_strFrame);
                FileOutputStream gif = new FileOutputStream(Utils.getTempGifName())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, frame);
            GifEncoder encoder = new GifEncoder();
            encoder.start(gif);
            encoder.addFrame(bitmap);
            encoder.finish();
        }
        // "00:03" is the duration text that is stored and later shown in the row. The workspace
        // started empty, so index 0 is the new entry.
        assertTrue(Utils.saveTempGif("00:03"));
        return Utils.m_gifs.get(0);
    }

    ListView openGallery() {
        click(R.id.btn_gallery);
        return (ListView) view(R.id.listVieo);
    }

    void tapRow(ListView listView, int nPosition) {
        // Passes the row's child view, so the list must already be laid out; id 0 is a
        // placeholder.
        listView.performItemClick(listView.getChildAt(nPosition), nPosition, 0);
        idle();
    }

    @Test
    public void galleryListsAndPlaysGif() throws Exception {
        ContentInfo info = saveGif();
        ListView listView = openGallery();
        assertEquals(1, listView.getCount());
        View row = listView.getChildAt(0);
        assertEquals(info.strDate, ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("00:03", ((TextView) row.findViewById(R.id.txtLength)).getText().toString());
        ImageView imgThumb = (ImageView) row.findViewById(R.id.imgThumb);
        // The thumbnail loads off the main thread, so the test polls until the ImageView holds a
        // bitmap.
        waitFor(() -> imgThumb.getDrawable() instanceof BitmapDrawable);

        tapRow(listView, 0);
        assertTrue(currentFragment() instanceof PlayerGifFragment);
        // The HTML last passed to loadDataWithBaseURL must name the GIF file.
        String strPage = shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(strPage.contains(info.strFile));

        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof GalleryFragment);
        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof MainFragment);
    }

    @Test
    public void shareModeSharesTappedGif() throws Exception {
        ContentInfo info = saveGif();
        ListView listView = openGallery();
        click(R.id.btn_share);
        // In share mode the Cancel button is shown.
        assertEquals(View.VISIBLE, view(R.id.btn_cancel).getVisibility());
        tapRow(listView, 0);
        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(info.strFile)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Cancel leaves share mode, so a row tap opens the player again.
        click(R.id.btn_cancel);
        assertEquals(View.VISIBLE, view(R.id.btn_share).getVisibility());
        tapRow(listView, 0);
        assertTrue(currentFragment() instanceof PlayerGifFragment);
    }

    @Test
    public void deleteModeAsksThenRemoves() throws Exception {
        ContentInfo info = saveGif();
        ListView listView = openGallery();
        click(R.id.btn_remove);

        tapRow(listView, 0);
        // The negative button must leave both the list and the file untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, listView.getCount());
        assertTrue(new File(info.strFile).exists());

        tapRow(listView, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must close the dialog and remove the row, the GIF, its thumbnail and
        // its record in data.db.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, listView.getCount());
        assertFalse(new File(info.strFile).exists());
        assertFalse(new File(info.strThumb).exists());
        // Reads data.db as text and looks for the path string.
        assertFalse(Files.readString(Paths.get(Utils.OUT_FOLDER_PATH, "data.db")).contains(info.strFile));
    }

    @Test
    public void savedGifsListedAfterRestart() throws Exception {
        ContentInfo info = saveGif();
        // Builds a second activity over the same workspace without clearing it, which stands for a
        // restart.
        m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView listView = openGallery();
        assertEquals(1, listView.getCount());
        assertEquals(info.strFile, Utils.m_gifs.get(0).strFile);
        assertEquals(info.strThumb, Utils.m_gifs.get(0).strThumb);
    }
}
