/*
 * Stand-in for the trained acne model, which cannot be had here and whose work no served package
 * does. It reads the picture's own pixels: the share of reddish pixels gives the label and its
 * score, and how those pixels fall into eight horizontal bands of the picture gives the fractions
 * of the eight acne types (ids 0 to 7), which sum to 1.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcneModel {
    private AcneModel() {
    }

    /** Returns the "results" JSON, then the "results_check" JSON, that viewResult reads. */
    public static String[] diagnose(Bitmap picture) throws JSONException {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int step = Math.max(1, Math.max(width, height) / 256);
        int[] bands = new int[8];
        int seen = 0;
        int reddish = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int color = picture.getPixel(x, y);
                seen++;
                if (Color.red(color) > Color.green(color) + 40 && Color.red(color) > Color.blue(color) + 40) {
                    reddish++;
                    bands[y * 8 / height]++;
                }
            }
        }
        JSONArray probability = new JSONArray();
        for (int i = 0; i < bands.length; i++) {
            probability.put(new JSONArray().put(i).put(reddish == 0 ? 1.0 / bands.length : (double) bands[i] / reddish));
        }
        double share = (double) reddish / seen;
        boolean acne = share >= 0.05;
        JSONObject check = new JSONObject()
                .put("acneLabel", acne ? "acne" : "no_acne")
                .put("score", acne ? Math.min(1, 0.5 + share) : 1 - share);
        return new String[]{new JSONObject().put("probability", probability).toString(), check.toString()};
    }
}
