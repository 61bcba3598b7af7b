/*
 * Tests the home screen. The tests check that starting creates the workspace, that picking a video
 * from a file URI or from a media-store content URI opens Trim with the video's file path, and
 * that a cancelled pick stays home. They also cover the gallery button, Rate with and without a
 * store app, and Share. The nested provider answers media-store queries with a fixed DATA value,
 * so the test can check the path the app resolves from the content URI.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltanor.videotogif.Fragment.GalleryFragment;
import com.beltanor.videotogif.Fragment.MainFragment;
import com.beltanor.videotogif.Fragment.TrimFragment;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsHomeScreenInWorkspace() {
        assertTrue(currentFragment() instanceof MainFragment);
        // The folder was removed before setup, so the app must create it when it starts.
        assertTrue(new File(Utils.OUT_FOLDER_PATH).isDirectory());
        assertEquals(0, Utils.m_gifs.size());
    }

    @Test
    public void pickedVideoOpensTrim() throws Exception {
        String strVideo = makeVideo("64x48", 5, 1);
        pickVideo(strVideo);
        assertTrue(currentFragment() instanceof TrimFragment);
        assertEquals(strVideo, Utils.m_strVideo);
    }

    // The media store's part: a video's DATA column
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row holds one value, so the query must ask for exactly one column, because
            // MatrixCursor rejects a row of any other length. The uri and selection are ignored,
            // so every id gives the same path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "/storage/emulated/0/DCIM/clip.mp4" });
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickedMediaStoreVideoOpensTrimWithItsFile() {
        // Registering under the MediaStore authority routes the app's queries on media URIs to
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(R.id.btn_pick);
        Intent picker = shadowOf(m_activity).getNextStartedActivityForResult().intent;
        // Id 7 is arbitrary, since the provider ignores it.
        Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
        shadowOf(m_activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        idle();
        assertTrue(currentFragment() instanceof TrimFragment);
        assertEquals("/storage/emulated/0/DCIM/clip.mp4", Utils.m_strVideo);
    }

    @Test
    public void cancelledPickStaysHome() {
        // Starting from an empty value makes any write by the app visible.
        Utils.m_strVideo = "";
        click(R.id.btn_pick);
        Intent picker = shadowOf(m_activity).getNextStartedActivityForResult().intent;
        // The picker must ask for any video type.
        assertEquals("video/*", picker.getType());
        // A cancelled result carries no data intent.
        shadowOf(m_activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(currentFragment() instanceof MainFragment);
        assertEquals("", Utils.m_strVideo);
    }

    @Test
    public void savedGifsOpensGallery() {
        click(R.id.btn_gallery);
        assertTrue(currentFragment() instanceof GalleryFragment);
    }

    @Test
    public void rateOpensStore() {
        click(R.id.btn_rate);
        // By default Robolectric lets any intent start, so the store's URI goes out.
        Intent intent = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.beltanor.videotogif", intent.getDataString());
    }

    @Test
    public void rateWithoutStoreAppOpensStorePage() {
        String strPage = "https://play.google.com/store/apps/details?id=com.beltanor.videotogif";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves. Only the web page has a handler, so the market URI fails and the app
        // must fall back to the page.
        shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(strPage)), browser);
        shadowOf(m_activity.getApplication()).checkActivities(true);
        click(R.id.btn_rate);
        assertEquals(strPage, shadowOf(m_activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsStoreLink() {
        click(R.id.btn_share);
        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the share text is fixed: it must be the store page link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.beltanor.videotogif"));
    }
}
