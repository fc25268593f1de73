/*
 * Drives the getPermission screen through its Allow button and its system-permission callback,
 * checking where each case leads. Each test grants some of the three permissions, adds cameras to
 * Robolectric's camera list and clicks; a full grant with a front camera must start mainDiagnose,
 * a missing front camera must toast, a missing grant must go to the system request, and a
 * rationale must show a dialog that leads to the app's settings page.
 */
package vn.renneno.studio.face.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GetPermissionTest {
    /**
     * The three permissions the screen needs; tests grant subsets of this array by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private getPermission activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(getPermission.class);
    }

    /**
     * Uses the current camera count as the new id, so each call appends one more camera.
     */
    private void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
    }

    private void clickAllow() {
        activity.findViewById(R.id.btn_allow).performClick();
    }

    /**
     * Pops the next started activity, so each call consumes it; null means nothing was started
     * since the last call.
     */
    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsScrollableRequestText() {
        TextView text = activity.findViewById(R.id.textYeuCau);
        assertEquals(activity.getString(R.string.yeucau_quyen), text.getText().toString());
        // Checks by class name that the request text is set up to scroll.
        assertEquals("ScrollingMovementMethod", text.getMovementMethod().getClass().getSimpleName());
    }

    @Test
    public void allowWithGrantsAndFrontCameraOpensMainDiagnose() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        clickAllow();
        assertEquals(mainDiagnose.class.getName(), nextStarted());

        // Below API 23 the permissions are granted at install, and the click works the same.
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 22 (LOLLIPOP_MR1) for one click; the finally block restores the real value so
        // later code sees the right SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            clickAllow();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(mainDiagnose.class.getName(), nextStarted());
    }

    @Test
    public void allowWithGrantsButOnlyBackCameraToasts() {
        // All three permissions are granted, but with only a back camera the screen must toast
        // instead of starting anything.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        clickAllow();
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.msg_must_have_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allowWithOneDeniedAsksTheSystem() {
        // Only camera and read storage are granted; the test expects a system request with code
        // 123 for all three permissions and no dialog.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        clickAllow();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rationaleShowsDialogWhoseOkOpensSettings() {
        // A rationale for read storage must show the explanation dialog instead of a system
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        clickAllow();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_get_permission_app), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.title_get_permission_msg_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a message, so the main looper must run
        // before the settings intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Uri.fromParts with the "package" scheme yields "package:" followed by the package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void systemAnswerOpensMainDiagnoseOnlyWhenAllGranted() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        // All three granted with only a back camera: the toast appears and nothing starts; after a
        // front camera is added, the same answer opens mainDiagnose.
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[]{granted, granted, granted});
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.msg_must_have_camera), ShadowToast.getTextOfLatestToast());
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals(mainDiagnose.class.getName(), nextStarted());

        // A single denied entry is enough to block mainDiagnose and show the denial toast.
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[]{granted, denied, granted});
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.msg_deny_permission), ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts so the next check must come from the empty answer, which counts as
        // a denial.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.msg_deny_permission), ShadowToast.getTextOfLatestToast());
    }
}
