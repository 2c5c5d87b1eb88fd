/*
 * Tests the launcher activity ControllaPermessi, whose setup asks for the three permissions.
 * Robolectric gives no answer of its own, so each test calls onRequestPermissionsResult directly
 * with request code 11 and one result per permission. Refusals must show the "Permessi richiesti"
 * dialog, which must survive a recreate, and whose negative button finishes the activity. Grants
 * must start Login. The class does not extend GatewayTestBase, so no server runs and no globals
 * are reset.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import it.alo.mrmobile.layout.ControllaPermessi;
import it.alo.mrmobile.layout.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher asks for the permissions; Android answers through onRequestPermissionsResult. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * The order here matches the result arrays passed below, one result per permission.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private ControllaPermessi askPermissions() {
        ControllaPermessi activity = Robolectric.buildActivity(ControllaPermessi.class).setup().get();
        // The shadow records the last requestPermissions call, so this checks that exactly three
        // permissions were asked for.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        return activity;
    }

    @Test
    public void refusedPermissionsShowTheDialog() {
        ControllaPermessi activity = askPermissions();
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[] { denied, denied, denied });
        // The dialog is posted to the main looper, so the looper is idled before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permessi richiesti", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void theDialogKeepsItsTextAndButtonsWhenTheScreenTurns() {
        ActivityController<ControllaPermessi> controller = Robolectric.buildActivity(ControllaPermessi.class).setup();
        int denied = PackageManager.PERMISSION_DENIED;
        controller.get().onRequestPermissionsResult(11, PERMISSIONS, new int[] { denied, denied, denied });
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a screen turn would, so the dialog must
        // be shown again with its message and buttons.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Devono essere concessi tutti i permessi"));
        // The negative button must finish the activity, which ends the app's start.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void grantedPermissionsOpenLogin() {
        ControllaPermessi activity = askPermissions();
        // The permissions are also granted in the shadow application, so any permission check
        // agrees with the grant results passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(11, PERMISSIONS, new int[] { granted, granted, granted });

        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
