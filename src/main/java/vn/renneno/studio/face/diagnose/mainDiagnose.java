/*
 * Lets the user supply a face picture, either a front-camera shot or a gallery image, runs
 * AcneModel.diagnose on it and opens viewResult with the two JSON results. The buttons only launch
 * the system activities; all the work happens in onActivityResult once a picture comes back. A
 * camera picture is saved to temp/face.jpg under the app's external files dir and sent with source
 * 0, while a gallery pick keeps its own path and is sent with source 1.
 */
package vn.renneno.studio.face.diagnose;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.AcneModel;

import org.json.JSONException;

/**
 * Takes a face picture with the front camera or picks one from the gallery, diagnoses it and
 * opens viewResult.
 */
public class mainDiagnose extends BaseActivity {
    /**
     * Request codes that tell the two answers apart in onActivityResult; the two buttons never
     * share one.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_diagnose);

        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Camera.CameraInfo.CAMERA_FACING_FRONT is 1, the value the tests read back from
                // this extra.
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request, or one with no result intent, opens nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CAMERA) {
                // viewResult reads temp/face.jpg for any source but 1
                Bitmap photo = data.getParcelableExtra("data");
                File face = new File(getExternalFilesDir(null), "temp/face.jpg");
                // Creates the temp folder first, since FileOutputStream fails when the parent
                // directory is missing.
                face.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(face)) {
                    // JPEG at quality 95; the file written here is the one viewResult reads for
                    // source 0.
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                diagnose(photo, face.getPath(), 0);
            } else if (requestCode == REQUEST_GALLERY) {
                // Asks the gallery's provider for the DATA column, which holds the picked image's
                // file path.
                try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                    // A null cursor or an empty answer leaves the user on this screen with nothing
                    // opened.
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        diagnose(BitmapFactory.decodeFile(path), path, 1);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.e("mainDiagnose", "Diagnosis failed", e);
        }
    }

    /**
     * Index 0 of the model's array goes out as "results" and index 1 as "results_check"; source
     * and path tell viewResult where to read the picture.
     */
    private void diagnose(Bitmap picture, String path, int source) throws JSONException {
        String[] results = AcneModel.diagnose(picture);
        Intent intent = new Intent(this, viewResult.class);
        intent.putExtra("results", results[0]);
        intent.putExtra("results_check", results[1]);
        intent.putExtra("source", source);
        intent.putExtra("source_path", path);
        startActivity(intent);
    }
}
