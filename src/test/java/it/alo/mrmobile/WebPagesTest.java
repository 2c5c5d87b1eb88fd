/*
 * Robolectric tests that log in through the base class's gateway and then drive the app's edit
 * page, calendar and record web views. They click views, pass menu item ids straight to fragments
 * and report page URLs as finished through finishPage, then check the resulting URLs, JavaScript
 * and started intents. Each test starts from the activity that logIn stores in main. The edit and
 * calendarPage steps are shared by several tests, and noScannerButAStore changes the package
 * manager so that only the store's page for the scanner can be started.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import it.alo.mrmobile.layout.ActivityScenario;
import it.alo.mrmobile.layout.CalendarView;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.layout.ModifyWebView;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Edit pages, calendars and barcodes; a page's own events come from its WebViewClient. */
public class WebPagesTest extends GatewayTestBase {

    /**
     * The activity returned by login before each test; every helper finds its views and fragments
     * through it.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        main = login();
    }

    private String activatedScenario() {
        fragment(main);
        // The code of the scenario the view controller currently has active, for example elenco
        // after a save or a cancel.
        return MRM_Globals.viewController.getScenarioActivated().getCode();
    }

    /** Opens the first client's page and its Modifica toolbar item. */
    private ModifyWebView edit() {
        // Drawer row 2 must show an ActivityScenario; if another fragment is shown, the cast fails
        // the test with a ClassCastException.
        ActivityScenario scenario = (ActivityScenario) openDrawerRow(main, 2);
        ListView list = list(main, 4);
        // Clicks position 0 using a row view built from the adapter, so no layout pass is needed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Item id 1 goes straight to the scenario's handler, so no real menu has to be inflated.
        scenario.onOptionsItemSelected(new RoboMenuItem(1));
        ModifyWebView modify = (ModifyWebView) fragment(main);
        // Checked here so that every test starting with edit fails early if edit mode did not show
        // its header.
        assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
        return modify;
    }

    @Test
    public void saveRunsTheScriptAndComesBackToTheNamedScenario() {
        edit();
        WebView web = (WebView) main.findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("scheda.html?"));
        main.findViewById(R.id.btn_save).performClick();
        // Save only asks the page to run salvaScheda, which shows up as the last loaded
        // javascript: URL.
        assertEquals("javascript:salvaScheda()", shadowOf(web).getLastLoadedUrl());

        // Once that javascript: load is reported as finished, the app must go back to the list,
        // and the scenario must be elenco.
        finishPage(main, R.id.mWebView, "javascript:salvaScheda()");
        list(main, 4);
        assertEquals("elenco", activatedScenario());
    }

    @Test
    public void cancelReturnsToTheNamedScenario() {
        edit();
        main.findViewById(R.id.btn_cancel).performClick();
        list(main, 4);
        assertEquals("elenco", activatedScenario());
    }

    /** The page of a calendar view other than `previous`, once MG_GetCalendario has answered. */
    private String calendarPage(Fragment previous) {
        // Polls until a CalendarView other than previous is shown and its web view has been given
        // HTML. Comparing against previous keeps the old calendar's page from passing for a
        // refreshed one.
        waitFor(() -> fragment(main) instanceof CalendarView && fragment(main) != previous
                && shadowOf((WebView) main.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL() != null);
        WebView web = (WebView) main.findViewById(R.id.mWebView);
        // The HTML is loaded with the gateway address as its base URL, so relative names such as
        // fullcalendar.min.js resolve against the server.
        assertEquals(server.getAddress(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aCalendarShowsItsEventsAndRefreshesOnAViewChange() {
        Fragment home = fragment(main);
        openDrawerRow(main, 3);
        String page = calendarPage(home);
        assertTrue(page.contains("<div id=\"calendar\"></div>"));
        assertTrue(page.contains("fullcalendar.min.js"));
        assertTrue(page.contains("title: 'Visita Rossi'"));
        assertTrue(page.contains("action: '#ACTIVATE_SCENARIO=appuntamento|IDAPP|7'"));
        assertTrue(page.contains("defaultView: 'month'"));

        Fragment calendar = fragment(main);
        // A REFRESH_CALENDAR anchor carries view|date; the rebuilt page must use both values as
        // defaultView and defaultDate.
        finishPage(main, R.id.mWebView, server.getAddress() + "#REFRESH_CALENDAR=agendaWeek|2026-12-14");
        page = calendarPage(calendar);
        assertTrue(page.contains("defaultView: 'agendaWeek'"));
        assertTrue(page.contains("defaultDate: '2026-12-14'"));
    }

    @Test
    public void aCalendarEventAndItsToolbarOpenTheirScenario() {
        Fragment home = fragment(main);
        openDrawerRow(main, 3);
        calendarPage(home);
        finishPage(main, R.id.mWebView, server.getAddress() + "#ACTIVATE_SCENARIO=appuntamento|IDAPP|7");
        // The anchor's field and value, IDAPP and 7, are appended to the scenario page's URL as
        // &IDAPP=7.
        assertTrue(webUrl(main).endsWith("&IDAPP=7"));
        assertEquals("appuntamento", activatedScenario());

        Fragment scenario = fragment(main);
        openDrawerRow(main, 3);
        calendarPage(scenario);
        // Toolbar item 0 of the calendar opens the appuntamento page at the gateway address.
        fragment(main).onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(webUrl(main).startsWith(server.getAddress() + "appuntamento.html?"));
        assertEquals("appuntamento", activatedScenario());
    }

    @Test
    public void aBarcodeAnchorStartsTheScannerAndFillsThePage() {
        openDrawerRow(main, 2);
        ListView list = list(main, 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityScenario scenario = (ActivityScenario) fragment(main);

        // ACTIVATE_BARCODE|codice asks for a scan whose result belongs in the page field codice.
        // Activity checks are still off here, so the SCAN intent is recorded even with no scanner
        // installed.
        finishPage(main, R.id.myWebView, server.getAddress() + "scheda.html#ACTIVATE_BARCODE|codice");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // The scanner's reply goes directly to the fragment, with the barcode in the SCAN_RESULT
        // extra.
        scenario.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8001234"));
        WebView web = (WebView) main.findViewById(R.id.myWebView);
        // The pending evaluateJavascript callback has to be completed before updateobj appears as
        // the last evaluated script.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("");
        assertEquals("updateobj('codice','8001234')", shadowOf(web).getLastEvaluatedJavascript());

        noScannerButAStore();
        finishPage(main, R.id.myWebView, server.getAddress() + "scheda.html#ACTIVATE_BARCODE|codice");
        // With the scanner now unresolvable, the same anchor must open the store's page for it
        // instead.
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** With no scanner installed, the store's page for it opens. */
    private static void noScannerButAStore() {
        // With activity checks on, Robolectric's startActivity throws for any intent that no
        // registered activity resolves, which makes the scanner absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        // Only the market URL for the scanner resolves; the package and class names are arbitrary.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);
    }

    @Test
    public void anEditPageWithoutAScannerStillHandlesItsNextAction() {
        edit();
        noScannerButAStore();
        finishPage(main, R.id.mWebView, server.getAddress() + "scheda.html#ACTIVATE_BARCODE|codice");
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(main).getNextStartedActivity().getDataString());

        // After the store fallback, the same page must still act on a later ACTIVATE_SCENARIO
        // anchor.
        finishPage(main, R.id.mWebView, server.getAddress() + "scheda.html#ACTIVATE_SCENARIO=elenco");
        list(main, 4);
        assertEquals("elenco", activatedScenario());
    }

    @Test
    public void aMailAnchorWithOnlySeparatorsStillOpensTheMailChooser() {
        openDrawerRow(main, 2);
        ListView list = list(main, 4);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        webUrl(main);

        // The SEND_EMAIL value is just the | separator with nothing on either side, yet a chooser
        // intent must still be started.
        finishPage(main, R.id.myWebView, server.getAddress() + "scheda.html#SEND_EMAIL=|");
        fragment(main);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
