/*
 * Exercises mainDiagnose's two buttons end to end: a click queues the system request, the test
 * answers it through Robolectric, and the activity opened next is checked. The pictures come from
 * face(), so AcneModel.diagnose gets a known share of reddish pixels; the gallery answer comes
 * from the Gallery provider registered under the "gallery" authority.
 */
package vn.renneno.studio.face.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDiagnoseTest {
    private mainDiagnose activity;

    /** The gallery's side: answers the DATA column of a picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; tests set it before the query
         * runs.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(mainDiagnose.class);
    }

    /**
     * Draws a 64x64 picture in a skin tone and paints its top rows strong red. The skin tone is
     * not reddish, since 230 does not beat 200 plus 40, while rgb(220, 40, 40) is. With 16 rows
     * that makes 1024 reddish pixels of 4096, a share of 0.25.
     */
    private static Bitmap face(int reddishRows) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 200, 180));
        for (int y = 0; y < reddishRows; y++) {
            for (int x = 0; x < 64; x++) {
                bitmap.setPixel(x, y, Color.rgb(220, 40, 40));
            }
        }
        return bitmap;
    }

    private Intent clickAndAnswer(int button, String action, Intent answer, int resultCode) {
        activity.findViewById(button).performClick();
        // Checks the queued request for the right action and returns it to the caller for further
        // checks.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        // The same request also sits in the plain started queue; popping it lets later calls see
        // only the activity opened by the answer.
        shadowOf(activity).getNextStartedActivity();
        // Delivers the answer to onActivityResult as the system activity would.
        shadowOf(activity).receiveResult(request, resultCode, answer);
        return request;
    }

    @Test
    public void captureSavesFaceAndOpensResultWithSourceZero() throws Exception {
        Intent request = clickAndAnswer(R.id.btn_camera, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", face(16)), Activity.RESULT_OK);
        // 1 is the front-facing camera constant.
        assertEquals(1, request.getIntExtra("android.intent.extras.CAMERA_FACING", -1));
        assertTrue(new File(activity.getExternalFilesDir(null), "temp/face.jpg").length() > 0);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(viewResult.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("source", -1));
        // A share of 0.25 is at least 0.05, so the label is acne, and the score is min(1, 0.5 +
        // 0.25) = 0.75.
        assertEquals("acne", new JSONObject(result.getStringExtra("results_check")).getString("acneLabel"));
        // The reddish rows lie in the top two of the eight bands (ids 0 and 1).
        JSONArray probability = new JSONObject(result.getStringExtra("results")).getJSONArray("probability");
        assertEquals(8, probability.length());
        // Rows 0 to 15 map to bands y*8/64, i.e. 0 and 1 with 512 pixels each, giving fractions
        // 0.5 and 0.5.
        assertEquals(1.0, probability.getJSONArray(0).getDouble(1) + probability.getJSONArray(1).getDouble(1), 0.1);
    }

    @Test
    public void pickOpensResultWithSourceOneAndThePickedPath() throws Exception {
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // face(0) has no reddish pixels, so after the decode the share is 0 and the label is
            // no_acne.
            face(0).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Gallery.path = picture.getPath();
        // The authority must match the host of the content URI passed back as the picked image.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        clickAndAnswer(R.id.btn_gallery, Intent.ACTION_PICK,
                new Intent().setData(Uri.parse("content://gallery/images/1")), Activity.RESULT_OK);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, result.getIntExtra("source", -1));
        assertEquals(picture.getPath(), result.getStringExtra("source_path"));
        assertEquals("no_acne", new JSONObject(result.getStringExtra("results_check")).getString("acneLabel"));
    }

    @Test
    public void cancelledCaptureOpensNothing() {
        // A cancelled result with no data must start nothing.
        clickAndAnswer(R.id.btn_camera, MediaStore.ACTION_IMAGE_CAPTURE, null, Activity.RESULT_CANCELED);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
