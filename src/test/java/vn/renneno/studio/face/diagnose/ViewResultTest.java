/*
 * Checks what viewResult's WebView shows for given results: the picture in Base64, the label line,
 * acne rows grouped by their fraction, and pages reached through the "FaceDia" JavaScript bridge.
 * Each test writes picture bytes where viewResult reads them, launches the activity with JSON
 * extras and then idles the main looper, because page loads are posted work; the last
 * loadDataWithBaseURL is the page on screen. The bridge tests then call nextAction with ids and
 * check the next page, the started intent or the wait dialog.
 */
package vn.renneno.studio.face.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ViewResultTest {
    /**
     * Pairs of acne-type id and fraction for ids 0, 3, 5 and 7, chosen to land in different groups
     * of the result table.
     */
    private static final String ROWS = "{\"probability\": [[0, 0.5], [3, 0.072], [5, 0.02], [7, 0.0]]}";
    private viewResult activity;

    /**
     * With a null path the bytes go to temp/face.jpg under the external files dir, where source 0
     * is read; otherwise they go to the given path.
     */
    private viewResult launch(String check, int source, String path, byte[] picture) throws Exception {
        File file = path != null ? new File(path)
                : new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "temp/face.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewResult.class)
                .putExtra("results", ROWS).putExtra("results_check", check)
                .putExtra("source", source).putExtra("source_path", path);
        activity = Robolectric.buildActivity(viewResult.class, intent).setup().get();
        return activity;
    }

    private String page() {
        // Runs posted tasks such as page loads before the last load is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_res/drawable/", load.baseUrl);
        return load.data;
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /**
     * The page reaches the bridge by the name "FaceDia"; the test calls it directly.
     */
    private viewResult.JsBridge bridge() {
        return (viewResult.JsBridge) shadowOf(activity.webView).getJavascriptInterface("FaceDia");
    }

    private String nextStarted() {
        // Throws if nothing was started, so a missing start fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsResultPageAndDismissesWait() throws Exception {
        launch("{\"acneLabel\": \"acne\", \"score\": 0.72}", 0, null, new byte[]{1, 2, 3});
        String page = page();
        // The raw bytes appear Base64-encoded without line breaks inside an image tag labelled
        // png.
        assertTrue(page.contains("<img src='data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "' />"));
        assertTrue(page.contains(s(R.string.lb_have_acne) + " - 72.0%</h1>"));
        // 50% goes to the main table, 7.2% under "possibly also", 2% under "a few others", 0% nowhere.
        int main = page.indexOf(s(R.string.muncam_banhon) + " (");
        int second = page.indexOf(s(R.string.khanangcothem));
        int less = page.indexOf(s(R.string.vacoit));
        // Index order checks that the main heading comes first, the 7.2% row follows the "possibly
        // also" heading, and the 2% row falls under "a few others".
        assertTrue(main > 0 && main < second && second < page.indexOf(s(R.string.mundinhrau))
                && less < page.indexOf(s(R.string.munnotnang)));
        assertTrue(page.contains("<b>50.0%</b>") && page.contains("<b>7.2%</b>") && page.contains("<b>2.0%</b>"));
        assertFalse(page.contains(s(R.string.muntrungca)));
        assertTrue(page.contains("(<span style=\"color: blue;\">?</span>)"));
        // Ids 10 to 13 are the bottom buttons that the later tests press.
        for (int id = 10; id <= 13; id++) {
            assertTrue(page.contains("nextTo(" + id + ")"));
        }
        assertFalse(activity.waitDialog.isShowing());
    }

    @Test
    public void labelShowsScoreOnlyFromFiftyToNinetyFive() throws Exception {
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/picked.jpg";
        // Source 1 takes the picture from the given path; at 0.96, above 95%, the label has no
        // percentage.
        launch("{\"acneLabel\": \"acne\", \"score\": 0.96}", 1, path, new byte[]{9});
        String page = page();
        assertTrue(page.contains(s(R.string.lb_have_acne) + "</h1>"));
        assertTrue(page.contains("base64," + Base64.encodeToString(new byte[]{9}, Base64.NO_WRAP) + "'"));
        // 0.499 is below the 50% line and shows no percentage, while exactly 0.5 shows " - 50.0%".
        launch("{\"acneLabel\": \"acne\", \"score\": 0.499}", 0, null, new byte[]{1});
        assertTrue(page().contains(s(R.string.lb_have_acne) + "</h1>"));
        launch("{\"acneLabel\": \"acne\", \"score\": 0.5}", 0, null, new byte[]{1});
        assertTrue(page().contains(s(R.string.lb_have_acne) + " - 50.0%</h1>"));
        launch("{\"acneLabel\": \"no_acne\", \"score\": 0.9}", 0, null, new byte[]{1});
        assertTrue(page().contains(s(R.string.lb_no_acne) + "</h1><h3>" + s(R.string.lb_checkno_acne)));
    }

    @Test
    public void detailRowShowsDetailPageAndReturnShowsResult() throws Exception {
        launch("{\"acneLabel\": \"acne\", \"score\": 0.72}", 0, null, new byte[]{1});
        String result = page();
        // Row id 3 must show the wait dialog at once; the detail page comes only after the looper
        // runs, and that dismisses the dialog.
        bridge().nextAction(3);
        assertTrue(activity.waitDialog.isShowing());
        String detail = page();
        assertTrue(detail.contains(s(R.string.ct_mundinhrau) + "</div><div id=\"mybutton\">"));
        assertTrue(detail.contains("onClick=\"nextTo(8)\" >" + s(R.string.return_result)));
        assertTrue(detail.contains("FaceDia.nextAction(idd)"));
        assertFalse(activity.waitDialog.isShowing());
        // The page calls the bridge on a thread of its own.
        Thread bridgeThread = new Thread(() -> bridge().nextAction(8));
        Throwable[] thrown = new Throwable[1];
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(thrown[0]);
        assertTrue(page().contains(result));
        assertFalse(activity.waitDialog.isShowing());
    }

    @Test
    public void appInformationShowsAboutPage() throws Exception {
        launch("{\"acneLabel\": \"acne\", \"score\": 0.72}", 0, null, new byte[]{1});
        bridge().nextAction(10);
        String page = page();
        // Id 10 opens the about page with the app name and version text.
        assertTrue(page.contains(s(R.string.ttungdung)) && page.contains("FaceDia - v1.2.4"));
        assertTrue(page.contains(s(R.string.about_app_web)));
    }

    @Test
    public void newDiagnosisAndBackOpenMainDiagnose() throws Exception {
        launch("{\"acneLabel\": \"acne\", \"score\": 0.72}", 0, null, new byte[]{1});
        // Id 11 and the back key both start mainDiagnose.
        bridge().nextAction(11);
        assertEquals(mainDiagnose.class.getName(), nextStarted());
        activity.onBackPressed();
        assertEquals(mainDiagnose.class.getName(), nextStarted());
    }

    @Test
    public void spaAndRateOpenMapsAndStore() throws Exception {
        launch("{\"acneLabel\": \"acne\", \"score\": 0.72}", 0, null, new byte[]{1});
        bridge().nextAction(12);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:0,0?q=spa", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        bridge().nextAction(13);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Nothing handles market://, so the web store page opens.
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge().nextAction(13);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // Without the maps app nothing opens and the wait ends.
        bridge().nextAction(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.waitDialog.isShowing());
    }
}
