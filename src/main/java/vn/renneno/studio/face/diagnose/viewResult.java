/*
 * Shows the outcome of an acne check as an HTML page in a WebView and lets that page drive further
 * navigation. onCreate reads two JSON strings and a source image from the launching intent, then
 * turns the label, its score and the per-type probabilities into a headline, tiered tables and an
 * embedded image. Script in the page calls nextTo, which reaches JsBridge.nextAction; that method
 * opens a wait dialog, then either swaps the WebView content through loadHtml and showPage or
 * leaves for another screen. The finished result HTML is kept in a field so detail pages can
 * return to it, and waitDialog is opened and dismissed from several of these paths.
 */
package vn.renneno.studio.face.diagnose;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.startapp.sdk.adsbase.StartAppAd;

import base.BaseActivity;

import codec.Base64Codec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class viewResult extends BaseActivity {
    public WebView webView;
    /**
     * Script block defining nextTo, which forwards an id to JsBridge.nextAction; onCreate and
     * loadHtml both set it, and showPage appends it to every detail page.
     */
    public String scriptHtml;
    public String buttonsHtml;
    /**
     * Wait dialog shared by onCreate, the lifecycle methods and the bridge; each nextAction
     * replaces it with a new one, and most dismissals first check for null and isShowing.
     */
    public ProgressDialog waitDialog = null;
    /**
     * Full result page, stored at the end of onCreate so bridge id 8 can reload it after a detail
     * page; it stays null if building the page threw.
     */
    public String resultHtml = null;
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_result);

        // Clears any fixed orientation, so the screen follows the device's normal rotation rules.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        try {
            // The dialog stays up while the page is built and is dismissed after the load call
            // below, or by onResume or onDestroy if building fails.
            waitDialog = ProgressDialog.show(this, "", getString(R.string.wait_res), true);
            waitDialog.show();
        } catch (Exception e) {
            Log.e("OnCreate", "First dialog error");
        }
        Bundle extras = getIntent().getExtras();
        // results holds a JSON object with a probability array and results_check one with
        // acneLabel and score; source equal to 1 means the image is read from source_path, and any
        // other value means the temp face file.
        String probability = extras.getString("results");
        String acne = extras.getString("results_check");
        int source = extras.getInt("source");
        String sourcePath = extras.getString("source_path");
        webView = findViewById(R.id.webview);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setEnabled(false);
        // Script must be on for the nextTo buttons, and this interface name must match the name
        // the page script calls.
        webView.addJavascriptInterface(new JsBridge(), "FaceDia");

        try {
            String resultHtml;
            // Invalid JSON in either string, or a missing key, throws JSONException, which skips
            // everything below and leaves the page unloaded.
            JSONObject result = new JSONObject(probability);
            JSONObject acr = new JSONObject(acne);
            String acbl = acr.getString("acneLabel");
            String acsc = acr.getString("score");
            // An unrecognised label is shown as is
            resultHtml = TextUtils.htmlEncode(acbl);

             // Only the literal labels acne and no_acne replace the escaped label with a headline;
             // for acne, the score decides whether a percentage is shown.
             if (acbl.equals("acne")) {
                // The h1 is left open here and closed by whichever branch below runs.
                resultHtml = "<center><h1>" + getString(R.string.lb_have_acne) + "";
                // Scores above 95 or below 50 hide the number; from 50 to 95 inclusive, e.g. score
                // 0.723 rounds to 72.3 and the headline ends with " - 72.3%".
                if (roundToTenth(acsc)>95) {
                    resultHtml = resultHtml + "</h1><h3>" + getString(R.string.lb_checkhave_acne) + "</h3></center>";
                } else if(roundToTenth(acsc)<50){
                    resultHtml = resultHtml + "</h1><h3>" + getString(R.string.lb_checkhave_acne) + "</h3></center>";
                } else {
                    resultHtml = resultHtml + " - " + roundToTenth(acsc) + "%</h1><h3>" + getString(R.string.lb_checkhave_acne) + "</h3></center>";
                }
            }
             if (acbl.equals("no_acne")) {
                resultHtml = "<center><h1>" + getString(R.string.lb_no_acne) + "</h1><h3>" + getString(R.string.lb_checkno_acne) + "</h3></center>";
            }
            String detailsAna = getString(R.string.lb_ana_details);
            String rsMainAcne = ""; // Các dòng mụn cấp 1
            String rsSecondAcne =  ""; // Các dòng mụn cấp 2
            String rsLessAcne =  "<h3>"+getString(R.string.vacoit)+"</h3><table width=\"100%\">\n"; // Các dòng mụn cấp 3 còn lại
            boolean isSecondAcne = false;
            boolean isLessAcne = false;

            // Each entry is an array of type index and probability, read back as text such as
            // [3,0.1234]; stripping brackets and quotes and splitting on the comma gives the index
            // in arrRow[0] and the fraction in arrRow[1].
            JSONArray results = result.getJSONArray("probability");
            for (int i = 0; i < results.length(); i++) {
                String row = results.getString(i).replace("[", "").replace("]", "").replace("\"", "");
                String[] arrRow = row.split(",");
                // Rounded percentages above 10 go to the main table, above 5 up to 10 to the
                // second, above 0 up to 5 to the last; e.g. 0.1234 gives 12.3 (main), 0.07 gives
                // 7.0 (second), 0.003 gives 0.3 (last), and 0.0004 rounds to 0.0 and is left out.
                if (roundToTenth(arrRow[1])>10){
                    rsMainAcne = rsMainAcne + "<tr><td width=\"70%\">" + buildOptionRow(Integer.parseInt(arrRow[0])) + "</td><td width=\"30%\"> <b>" + roundToTenth(arrRow[1]) + "%</b></td></tr>";
                }
                else if (roundToTenth(arrRow[1])>5) {
                    rsSecondAcne = rsSecondAcne + "<tr><td width=\"70%\">" + buildOptionRow(Integer.parseInt(arrRow[0])) + "</td><td width=\"30%\"> <b>" + roundToTenth(arrRow[1]) + "%</b></td></tr>";
                    isSecondAcne = true;
                } else if (roundToTenth(arrRow[1])>0){
                    rsLessAcne = rsLessAcne + "<tr><td width=\"70%\">" + buildOptionRow(Integer.parseInt(arrRow[0])) + "</td><td width=\"30%\"> <b>" + roundToTenth(arrRow[1]) + "%</b></td></tr>";
                    isLessAcne = true;
                }
            }
            // The second tier gets its heading and table wrapper only when a row was added, so an
            // empty tier adds no markup.
            if (isSecondAcne) {
                rsSecondAcne = "<h3>"+getString(R.string.khanangcothem)+"</h3><table width=\"100%\">\n" + rsSecondAcne + "</table>";
            }
            // The last tier's heading and opening tag were set at declaration, so only the closing
            // tag is added here.
            if (isLessAcne){
                rsLessAcne = rsLessAcne + "</table>";
            }
            String imageHtml;
            // API 23 and below, and API 24 to 25, each show a notice instead of the image; only
            // API 26 and up read the file, since java.nio.file.Files needs that level.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
                imageHtml = "<br><center>"+ getString(R.string.lbnotsuppotavt)+"</center>";
            } else
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                if (source == 1) {
                    // The bytes are embedded as a base64 data URI, so the page shows the image
                    // without loading a file; a missing file throws IOException and the page is
                    // not loaded.
                    String imageBase64 = Base64Codec.encode(Files.readAllBytes(new File(sourcePath).toPath()));
                    imageHtml = "<img src='data:image/png;base64," + imageBase64 + "' />";
                } else {
                    String imageBase64 = Base64Codec.encode(Files.readAllBytes(new File(getExternalFilesDir(null).getAbsolutePath() + "/temp/face.jpg").toPath()));
                    imageHtml = "<img src='data:image/png;base64," + imageBase64 + "' />";
                }
            } else {
                imageHtml = "<br><center>" + getString(R.string.minversiontopaht) + "</center>";
            }

            scriptHtml = " <script>\n" +
                    "function nextTo(idd)\n" +
                    "{\n" +
                    "    FaceDia.nextAction(idd);\n" +
                    "}" +
                    "</script>";
            // Puts a blue ? in place of the (?) marker in the string, matching the ? after each
            // row label.
            String noteHtml = "<p>" + getString(R.string.lb_view_details).replace("(?)", "(<span style=\"color: blue;\">?</span>)") + ".</p><p>" + getString(R.string.lb_only_ref) + ".</p>";
             // Button ids go through nextTo to nextAction: 11 goes back to the diagnosis screen,
             // 12 searches in the maps app, 13 opens the store page and 10 shows the about page.
             buttonsHtml = "<div class=\"aboutapp\"><button class=\"btnpd\" " +
                    "type=\"button\" onClick=\"nextTo(11)\" style=\"color: white; width: 100%;" +
                    " border: 1px;padding: 10px; font-size: 20px;\">"
                    +getString(R.string.chandoanmoi)+"</button>" +
                    "<button class=\"btnpd\" " +
                    "type=\"button\" onClick=\"nextTo(12)\" style=\"color: white; width: 100%;" +
                    " border: 1px;padding: 10px; font-size: 20px;\">"+ getString(R.string.spanear) + "</button>" +
                    "<button class=\"btnpd\" type=\"button\" onClick=\"nextTo(13)\" style=\"color: white; width: 100%; border: 1px;padding: 10px; font-size: 20px;\">"
                    + getString(R.string.lb_rate_app)+"</button>" +
                    "<button class=\"btnpd\" " +
                    "type=\"button\" onClick=\"nextTo(10)\" style=\"color: white; width: 100%;" +
                    "border: 1px;padding: 10px; font-size: 20px;\">"+getString(R.string.thongtinungdung)+"</button>" +
                    "</div>";

            // Assembles the page in display order: title bar, image and headline, details bar,
            // main table, the optional tiers, the note, then the script and buttons.
            resultHtml = "<html><head><title>FaceDia - Results</title><style>\n" +
                    "table, th, td {\n" +
                    "  border: 1px solid black;\n" +
                    "  border-collapse: collapse;\n" +
                    "  padding: 10px;\n" +
                    "}\n" +".vienden {" +
                    "  border: 2px solid #000;\n" +
                    "}" +".bovien {\n" +
                    "  border-radius: 25px;\n" +
                    "  border: 2px solid #000;\n" +
                    "  padding: 20px; \n" +
                    "}"+ ".hopchunhat {\n" +
                    "background-color: #000;\n" +
                    "padding:15px;" +
                    "   font-weight: bold;\n" +
                    " \n" +
                    "text-align: center;\n" +
                    "color: white;\n" +
                    "font-size: 25px;}\n" +
                    "\timg {\n" +
                    "\t\tpadding: 15px 0px 15px 0px;" +
                    "\t\t\t display: block;\n" +
                    "  margin-left: auto;\n" +
                    "  margin-right: auto;" +
                    "  width: 70%;" +
                    "\t}\n" +
                    ".canbang {\n" +
                    "\t\tmargin-left: 10px;\n" +
                    "\t\tmargin-right: 10px;\n" +
                    "\t}" +
                    ".btnpd {\n" +
                    "margin-bottom: 10px;\n" +
                    "background-color: #000;" +
                    "" +
                    "\t}" +
                    ".aboutapp {padding-bottom: 30px;}"+
                    "body {\n" +
                    "\t\tfont-family: 'Lato', sans-serif;\n" +
                    "\t}" +
                    "p{  text-align: justify;\n" +
                    "  text-justify: inter-word;}" +
                    "</style></head><body>" +
                    "<div class=\"vienden\"><div class=\"hopchunhat\">"+ getString(R.string.kqchandoan) + "</div><div class=\"canbang\">" +
                    imageHtml + resultHtml + "</div></div><div class=\"hopchunhat\">" + detailsAna +
                    "</div><div class=\"vienden\"><div class=\"canbang\"><h3>" + getString(R.string.cdchitiet) +
                    "</h3><table width=\"100%\">\n  \n" + rsMainAcne + "</table>  \n" + rsSecondAcne + "  \n" +
                    rsLessAcne + noteHtml + scriptHtml + buttonsHtml +
                    "</div></div></body></html>";
            this.resultHtml = resultHtml;
            // The drawable base URL lets relative image paths in the HTML resolve to the app's
            // drawable resources.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", resultHtml, "text/html", "UTF-8","");
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a fraction string into a percentage rounded to one decimal, e.g. "0.9567" gives 95.67,
     * times 10 is 956.7, rounds to 957 and returns 95.7; a non-numeric string throws
     * NumberFormatException.
     */
    public static double roundToTenth(String value) {
        double percent = Double.parseDouble(value) * 100; // Convert to percentage
        return (double) Math.round(percent * 10) / 10; // Round to one decimal place
    }

    @Override
    public final void onDestroy() {
        // Dismissing before the activity is destroyed keeps the dialog's window from leaking.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // On return from the maps app or the store, the dialog opened by nextAction is still
            // up, so resuming closes it; errors from the dismissal are ignored.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public final void onBackPressed() {
        // Does not call super, so back does not finish this activity; it starts the main diagnosis
        // screen and shows a StartApp ad.
        Intent intent = new Intent(this, mainDiagnose.class);
        startActivity(intent);
        StartAppAd.showAd(this);
    }

    /**
     * Maps a type index 0 to 7 to its label string, with any other index giving an empty label,
     * and wraps it in a paragraph whose click opens that type's detail page through nextTo.
     */
    public final String buildOptionRow(int detailId) {
        String rs = "" ;
        switch (detailId){
            case 0: rs = getString(R.string.muncam_banhon); break;
            case 1: rs = getString(R.string.mundauden); break;
            case 2: rs = getString(R.string.mundautrang); break;
            case 3: rs = getString(R.string.mundinhrau); break;
            case 4: rs = getString(R.string.munmu); break;
            case 5: rs = getString(R.string.munnotnang); break;
            case 6: rs = getString(R.string.munthit); break;
            case 7: rs = getString(R.string.muntrungca); break;
            default: rs = ""; break;
        }
        // For index 3 this gives <p onClick='nextTo(3);'>label (?)</p>, and nextAction(3) then
        // loads the matching detail page.
        return "<p onClick='nextTo(" + detailId + ");'>" + rs + " (<span style=\"color: blue;\">?</span>)</p>";
    }

    public final Intent buildStoreIntent(String prefix) {
        String uri = String.format("%s?id=%s", prefix, getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The store opens as a separate document in its own task and is not kept in this app's
        // back history.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    public final class JsBridge {
        @JavascriptInterface
        public void nextAction(int id) {
            // Every call shows a wait dialog before dispatching, with different text only for a
            // new diagnosis. The bridge runs on its own thread, so the dialog is made on the UI
            // thread, ahead of the page load that dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id == 11) {
                        waitDialog = ProgressDialog.show(viewResult.this, "", getString(R.string.newchandoan), true);
                    } else {
                        waitDialog = ProgressDialog.show(viewResult.this, "", getString(R.string.wait_res), true);
                    }
                }
            });

            // Detail pages end with a fixed return button calling nextTo(8), which reloads the
            // stored result page.
            String btnHtml = "</div>" +
                    "<div id=\"mybutton\"><button class=\"bacbb\" type=\"button\" onClick=\"nextTo(8)\" >"
                    + getString(R.string.return_result)+ "</button></div>";
            // Ids 0 to 7 match the row indexes from buildOptionRow; ids with no case, such as 9,
            // do nothing beyond the dialog.
            switch (id){
                case 0: {
                    loadHtml(getString(R.string.ct_muncam) + btnHtml);
                    break;
                }
                case 1: {
                    loadHtml(getString(R.string.ct_mundauden) + btnHtml);
                    break;
                }
                case 2: {
                    loadHtml(getString(R.string.ct_mundautrang) + btnHtml);
                    break;
                }
                case 3: {
                    loadHtml(getString(R.string.ct_mundinhrau) + btnHtml);
                    break;
                }
                case 4: {
                    loadHtml(getString(R.string.ct_munmu) + btnHtml);
                    break;
                }
                case 5: {
                    loadHtml(getString(R.string.ct_munnotnang) + btnHtml);
                    break;
                }
                case 6: {
                    loadHtml(getString(R.string.ct_munthit) + btnHtml);
                    break;
                }
                case 7: {
                    loadHtml(getString(R.string.ct_muntrungca) + btnHtml);
                    break;
                }
                case 8: {
                    // Reuses the stored page; showPage puts the detail style in front of it and
                    // the script after it again.
                    loadHtml(resultHtml);
                    StartAppAd.showAd(viewResult.this);
                    break;
                }
                case 10: {
                    // The about page is a title bar and heading followed by the about text from
                    // resources, shown through the same loadHtml path.
                    String  appInfo = "<div class=\"vienden\"><div class=\"hopchunhat\">" + getString(R.string.ttungdung) + "</div>\n" +
                    "<div class=\"canbang\"><h2>FaceDia - " + "v1.2.4" + "</h2>\n";
                    String about=appInfo+ getString(R.string.about_app_web);
                    loadHtml(about);
                    break;
                }
                case 11: {
                    // Same as the back key: opens the main diagnosis screen and shows an ad.
                    onBackPressed();
                    break;
                }
                case 12: {
                    // geo:0,0 with a query asks the maps app to search for spa around the user's
                    // current location.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=spa");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // Without the maps app nothing opens, so the wait ends here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                            }
                        });
                    }
                    break;
                }
                case 13: {
                    try {
                        // The market scheme opens the store app; when nothing handles it, the same
                        // page is opened through the web URL.
                        startActivity(buildStoreIntent("market://details"));
                    } catch (ActivityNotFoundException ignored) {
                        startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
                    }
                    break;
                }
                default:break;
            }
        }
        public final void loadHtml(String contentHTML){
            webView = findViewById(R.id.webview);
            scriptHtml = " <script>\n" +
                    "function nextTo(idd)\n" +
                    "{\n" +
                    "    FaceDia.nextAction(idd);\n" +
                    "}" +
                    "</script>";
            String style = "<style>\n"+
                    "body {padding-bottom: 40px;} img {border-radius: 15px; padding-top: 10px;}" +
                    ".bacbb {\n" +
                    "  background-color: #000;\n" +
                    "  width: 100%;color: white;font-size: 20px;   border: 1px;  padding: 10px 20px;\n" +
                    "}\n" +
                    "\n" +
                    ".vienden {" +
                    "  border: 2px solid #000;\n" +
                    "}" +
                    ".bovien {\n" +
                    "  border-radius: 25px;\n" +
                    "  border: 2px solid #000;\n" +
                    "  padding: 20px; \n" +
                    "}"+
                    ".canbang {" +
                    "                  margin-left: 10px;" +
                    "                  margin-right: 10px;" +
                    "                 }" +
                    ".hopchunhat {\n" +
                    "background-color: #000;\n" +
                    "padding:15px;" +
                    "   font-weight: bold;\n" +
                    " \n" +
                    "text-align: center;\n" +
                    "color: white;\n" +
                    "font-size: 25px;}\n" +
                    "#mybutton {\n" +
                    "  position: fixed; \n" +
                    "  bottom:60px;\n" +
                    "  right: 10px; left: 10px;\n" +
                    "}"+
                    ".khnugrap {padding-bottom: 40px;}"+
                    ".candeuzz{  text-align: justify;\n" +
                    "  text-justify: inter-word;}"+
                    "</style>";
            // Posting to the WebView queues showPage on the UI thread, since the WebView must not
            // be touched from the bridge thread that runs nextAction.
            webView.post(new ShowPageTask(this, style, contentHTML, 1));
        }

        /** Run by ShowPageTask on the UI thread: shows the page with the script and ends the wait. */
        public final void showPage(String style, String contentHTML) {
            webView.requestFocus();
            // The script goes last, so nextTo is defined for the return button inside contentHTML.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", style + contentHTML + scriptHtml, "text/html", "UTF-8", "");
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

    }
}
