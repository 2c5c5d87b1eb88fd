/*
 * Robolectric tests of the add-gateway screen. They cover saving a gateway typed by hand, the
 * validation alerts, a rejected site key, and filling the form from an OTP code. Each test builds
 * real activities, types into fields and clicks save. It waits for the asynchronous outcome, then
 * checks views, dialogs, toasts, the shared companies list or gateways.xml. The server,
 * saveGateway, type, follow, waitFor and file helpers come from GatewayTestBase.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import it.alo.mrmobile.layout.AddMoneyGate;
import it.alo.mrmobile.layout.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddMoneyGateTest extends GatewayTestBase {

    /**
     * Builds a fresh, set-up AddMoneyGate and fills the three fields without saving, so each test
     * decides how to trigger the save and what to wait for.
     */
    private AddMoneyGate fill(String name, String address, String siteKey) {
        AddMoneyGate add = Robolectric.buildActivity(AddMoneyGate.class).setup().get();
        type(add, R.id.nomeProfiloTxt, name);
        type(add, R.id.indirizzoTxt, address);
        type(add, R.id.siteKeyTxt, siteKey);
        return add;
    }

    /**
     * Returns the newest dialog as "title: message". It reads the dialog straight after the click
     * with no wait, which relies on validation alerts appearing synchronously.
     */
    private static String alertAfterSave(AddMoneyGate add) {
        add.findViewById(R.id.btnSalva).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
    }

    @Test
    public void savedByHandTheGatewayIsPingedWrittenAndSelected() throws Exception {
        AddMoneyGate add = fill("Demo Srl", server.getAddress(), "demo");
        add.findViewById(R.id.btnSalva).performClick();
        // Saving contacts the gateway in the background, so the test waits until the next activity
        // has been started before following it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

        Login login = follow(add, Login.class);
        assertEquals("Demo Srl", ((TextView) login.findViewById(R.id.azienda)).getText().toString());
        assertEquals(server.getAddress(), ((TextView) login.findViewById(R.id.gatewayAddress)).getText().toString());
        // The selected key is stored as name|key. The site key typed as "demo" is saved as "DEMO",
        // which shows it is upper-cased on save.
        assertTrue(file("gateways.xml").contains("<gatewayKeySelected>Demo Srl|GO</gatewayKeySelected>"));
        assertTrue(file("gateways.xml").contains("<SKEY>DEMO</SKEY>"));
    }

    @Test
    public void eachMissingOrRepeatedFieldGivesItsAlert() {
        // Each case builds a new activity and leaves exactly one field wrong, so each alert is
        // tied to a single check.
        assertEquals("Attenzione: Inserire il nome azienda", alertAfterSave(fill("", server.getAddress(), "DEMO")));
        assertEquals("Attenzione: Specificare l'indirizzo del Moneygate!", alertAfterSave(fill("Demo", "", "DEMO")));
        assertEquals("Attenzione: Specificare la sitekey del Moneygate!", alertAfterSave(fill("Demo", server.getAddress(), "")));
        // saveGateway adds a company named Demo, so the next form, otherwise valid, hits the
        // duplicate-name check.
        saveGateway();
        assertEquals("Attenzione: Il nome azienda Demo esiste già!", alertAfterSave(fill("Demo", server.getAddress(), "DEMO")));
    }

    @Test
    public void wrongSiteKeyGivesTheErrorAlertAndAddsNothing() {
        AddMoneyGate add = fill("Demo", server.getAddress(), "WRONG");
        add.findViewById(R.id.btnSalva).performClick();
        // The server's rejection arrives asynchronously, so the test waits for the error dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Errore", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A rejected site key must leave the companies list empty.
        assertEquals(0, it.alo.mrmobile.application.AppDelegate.mrmGlobals.getCompanies().size());
    }

    /** The OTP service's address is the otpURL setting, read by Login on a first run. */
    private AddMoneyGate otp(String code) throws Exception {
        // Written before Login starts so the OTP address points at the server's otp path.
        writeFile("preferences.xml", "<preferences><otpURL>" + server.getAddress() + "otp</otpURL></preferences>");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With no gateways saved, Login moves on to AddMoneyGate, which follow picks up.
        AddMoneyGate add = follow(login, AddMoneyGate.class);
        type(add, R.id.otpTxt, code);
        add.findViewById(R.id.btnSalva).performClick();
        return add;
    }

    @Test
    public void knownOtpCodeFillsTheGateway() throws Exception {
        AddMoneyGate add = otp("abc123");
        EditText siteKey = (EditText) add.findViewById(R.id.siteKeyTxt);
        // The fields are filled only after the OTP reply arrives, so the test waits until the site
        // key field is non-empty.
        waitFor(() -> siteKey.getText().length() > 0);

        assertEquals("Demo Srl", ((EditText) add.findViewById(R.id.nomeProfiloTxt)).getText().toString());
        assertEquals(server.getAddress(), ((EditText) add.findViewById(R.id.indirizzoTxt)).getText().toString());
        assertEquals("DEMO", siteKey.getText().toString());
    }

    @Test
    public void unknownOtpCodeIsRefused() throws Exception {
        otp("NOPE");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // A code the server does not know produces only a toast, with no dialog.
        assertEquals("OTP non valido!", ShadowToast.getTextOfLatestToast());
    }
}
