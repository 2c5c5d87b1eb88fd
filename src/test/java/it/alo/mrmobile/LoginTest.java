/*
 * Checks the login flow against the gateway server that the base class starts. login() saves the
 * gateway "Demo", types a user and PIN, waits for Login to start an activity and follows it to
 * MainActivity. A restart is played by calling newInstall, which empties the static globals but
 * leaves the files, and then building Login again, so anything that comes back must have been read
 * from preferences.xml in the app's own folder or from gateways.xml in Documents. The tests cover
 * the drawer and the resource download after login, the PIN switch, values containing markup, the
 * saved gateway and the server's error message.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.layout.Login;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends GatewayTestBase {

    @Test
    public void rightPinOpensMainWithADrawerRowForEachSmartcage() {
        MainActivity main = login();
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // The drawer holds 4 rows after login.
        assertEquals(4, drawer.getAdapter().getCount());
        // noResourcesYet empties RESOURCE_FOLDER before each test, so these images must have been
        // downloaded during this login.
        assertTrue(new File(MRM_Globals.RESOURCE_FOLDER + "clienti.png").exists());
        assertTrue(new File(MRM_Globals.RESOURCE_FOLDER + "agenda.png").exists());
    }

    @Test
    public void userNameAndPinAndTheOtpSettingComeBackOnTheNextStartWhileTheSwitchIsOn() throws Exception {
        // The file is written before login with the switch on, so its otpURL must still be in the
        // globals afterwards.
        writeFile("preferences.xml", "<preferences><savePassword>true</savePassword><otpURL>http://127.0.0.1:1/otp</otpURL></preferences>");
        login();
        // A second Login in the same run fills the user and PIN fields from what the first login
        // saved.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("mario", ((EditText) next.findViewById(R.id.seriale)).getText().toString());
        assertEquals("1234", ((EditText) next.findViewById(R.id.pin)).getText().toString());
        assertEquals("http://127.0.0.1:1/otp", MRM_Globals.getOtpUrl());
    }

    @Test
    public void turningTheSwitchOffAtLoginKeepsThePinFromComingBack() throws Exception {
        MainActivity main = login();
        // Drawer row 1 logs out; follow fails unless the activity started is Login.
        openDrawerRow(main, 1); // Logout
        Login second = follow(main, Login.class);
        ((Switch) second.findViewById(R.id.pinSwitch)).setChecked(false);
        second.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        MainActivity again = follow(second, MainActivity.class);
        openDrawerRow(again, 1);

        Login next = follow(again, Login.class);
        assertEquals("mario", ((EditText) next.findViewById(R.id.seriale)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.pin)).getText().toString());
        assertFalse(((Switch) next.findViewById(R.id.pinSwitch)).isChecked());
        assertTrue(file("preferences.xml").contains("<savePassword>false</savePassword>"));
        assertFalse(file("preferences.xml").contains("1234"));
    }

    @Test
    public void settingsWithMarkupInTheirValuesComeBackFromTheAppsOwnFile() throws Exception {
        login();
        ((Smartcage) MRM_Globals.smartcages.get(0)).setTitle("Clienti & <Fornitori>");
        MRM_Globals.extraUrlParms.setParm("ID", "7&8");
        // The tag is kept so that it can be compared after the reload.
        String tag = MRM_Globals.getTag();
        AppDelegate.mrmGlobals.writeLocalSettings(true);
        // The settings are written only to the app's own folder, never to Documents.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Documents/preferences.xml").exists());

        // After the globals are emptied, building Login reads the settings back, and each value
        // must come back unchanged.
        newInstall();
        Robolectric.buildActivity(Login.class).setup();
        assertEquals("Clienti & <Fornitori>", ((Smartcage) MRM_Globals.smartcages.get(0)).getTitle());
        assertEquals("ID=7&8", MRM_Globals.extraUrlParms.getUrlParameters());
        assertEquals(tag, MRM_Globals.getTag());
        assertEquals(15, AppDelegate.mrmGlobals.getPingTimeout(), 0);
    }

    @Test
    public void theSavedGatewayComesBackFromItsFileOnTheNextStart() throws Exception {
        saveGateway();
        newInstall(); // a new process: nothing in memory, the files stay
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // The company name, the gateway address and the site key are read back from gateways.xml,
        // since nothing is left in memory.
        assertEquals("Demo", ((TextView) login.findViewById(R.id.azienda)).getText().toString());
        assertEquals(server.getAddress(), ((TextView) login.findViewById(R.id.gatewayAddress)).getText().toString());
        assertEquals("DEMO", AppDelegate.mrmGlobals.getSelectedGateway().getSiteKey());
    }

    @Test
    public void wrongPinShowsTheServersError() {
        saveGateway();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.seriale, "mario");
        type(login, R.id.pin, "9999");
        login.findViewById(R.id.loginButton).performClick();
        // ProgressDialog is itself an AlertDialog and is shown while the call runs, so the wait
        // skips it and ends on the error dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // The dialog shows the server's own text after the prefix "Errore: ".
        assertEquals("Errore: Utente o PIN errati", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
