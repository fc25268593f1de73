/*
 * Lets the user into the diagnosis screen only once camera and storage permissions are granted and
 * the device has a front-facing camera. Tapping the allow button adds up the three permission
 * states. If all are granted, it scans the cameras and starts mainDiagnose only when one faces
 * front. Otherwise it either shows a dialog or asks the system for the permissions under request
 * code 123. onRequestPermissionsResult reads the reply for that code and, on a full grant, replays
 * the button tap so the same checks run again.
 */
package vn.renneno.studio.face.diagnose;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.startapp.sdk.adsbase.StartAppSDK;

import base.BaseActivity;

import v4.SettingsClickListener;

public class getPermission extends BaseActivity {
    public static final int NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capquyen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        /* StartApp - start */
        try {
            // Records the user's consent with the StartApp SDK at the current time; a
            // NullPointerException from it is only logged, so the screen still loads.
            StartAppSDK.setUserConsent(getPermission.this, "pas", System.currentTimeMillis(), true);
        } catch (NullPointerException e) {
            Log.e("StartAds", "NullPointerException");
        }

        ((TextView) findViewById(R.id.textYeuCau)).setMovementMethod(new ScrollingMovementMethod());

        final Button btnAllow = findViewById(R.id.btn_allow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // all three are granted; for example, camera granted with both storage permissions
                // denied gives 0 + -1 + -1 = -2 and takes the else branch.
                int permissionCheck = ContextCompat.checkSelfPermission(getPermission.this, Manifest.permission.CAMERA);
                permissionCheck += ContextCompat.checkSelfPermission(getPermission.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionCheck += ContextCompat.checkSelfPermission(getPermission.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    /* Kiem tra co Camera Trước hay không  */
                    boolean hasCam = false;
                    int numberOfCameras = Camera.getNumberOfCameras();
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    // Stops at the first camera reporting CAMERA_FACING_FRONT; with zero cameras
                    // the loop never runs and hasCam stays false, so the toast is shown.
                    for (int i = 0 ; i < numberOfCameras; i++) {
                        Camera.getCameraInfo(i, camInfo);
                        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            hasCam = true;
                            break;
                        }
                    }
                    if (hasCam) {
                        startActivity(new Intent(getApplicationContext(), mainDiagnose.class));
                    } else {
                        Toast.makeText(getPermission.this, getString(R.string.msg_must_have_camera), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Below API 23 each condition is true, so wantsRationale becomes false and the
                    // code requests directly; from API 23 on, a single permission wanting a
                    // rationale keeps it true.
                    boolean wantsRationale = true;
                    /* Show the dialog if any permission wants a rationale */
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) : true) &&
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) : true) &&
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) : true)) {
                        wantsRationale = false;
                    }
                    if (wantsRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getPermission.this);
                        builder.setTitle(getString(R.string.title_get_permission_app));
                        builder.setMessage(getString(R.string.title_get_permission_msg_app));
                        // The OK button passes control to a SettingsClickListener built on this
                        // activity instead of requesting the permissions again here.
                        builder.setPositiveButton(android.R.string.ok, new SettingsClickListener(getPermission.this));
                        builder.create().show();
                    } else {
                        // Request code 123 must match the case in onRequestPermissionsResult, or
                        // the reply is ignored.
                        ActivityCompat.requestPermissions(getPermission.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                    }
                }
            }
        });
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies for any other request code fall through the switch with no action.
        switch (requestCode) {
            case 123: {
                // Result arrays are empty when the request is cancelled
                boolean allGranted = grantResults.length >= 3
                        && (grantResults[0] + grantResults[1] + grantResults[2] == 0);
                // Uses the same zero-sum rule as the button, so three zeros pass while any -1
                // makes the sum negative; only the first three results are read.
                if (allGranted) {
                    // The allow button's path now finds all three granted and checks for a front camera
                    findViewById(R.id.btn_allow).performClick();
                } else {
                    // A denial of any one of the three permissions shows this message and leaves
                    // the user on this screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_deny_permission), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
