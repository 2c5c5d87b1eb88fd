/*
 * Loads and shows a calendar scenario in a WebView. The setters must supply the scenario,
 * smartcage and WebView first. displayCalendar then sends the calendar request on a background
 * task, passes the reply through MRM_Globals.parser into the shared MRM_Globals.calendar, and
 * loads the page from getHtml with the gateway address as base URL. When the shown period changes,
 * the page navigates to the refresh anchor, carrying the new view name and start date.
 */
package it.alo.mrmobile.mrmclasses;

import android.os.AsyncTask;
import android.webkit.WebView;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.NetworkTask;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.layout.WebLayout;

/**
 * Mostra uno scenario calendario: chiede gli eventi con MG_GetCalendario e carica nel WebView una
 * pagina fullCalendar costruita da MRM_Globals.calendar.
 */
public class MRM_AgendaView {

    private Scenario scenario;
    private Smartcage smartcage;
    /**
     * Must be set before displayCalendar is called, because both the client setup and the page
     * load go through it.
     */
    private WebView calView;
    /** Ultima vista (month, agendaWeek, agendaDay) e data di inizio mostrate */
    private String lastViewType = "month";
    /**
     * Empty means no start date is sent. The page then adopts the first interval it shows as its
     * lastStart.
     */
    private String lastStartOn = "";

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public void setSmartcage(Smartcage smartcage) {
        this.smartcage = smartcage;
    }

    public void setCalView(WebView calView) {
        this.calView = calView;
    }

    /**
     * Values set here are sent as viewType and startOn in the next request and are written into
     * the page's lastView and lastStart.
     */
    public void setLastViewType(String lastViewType) {
        this.lastViewType = lastViewType;
    }

    public void setLastStartOn(String lastStartOn) {
        this.lastStartOn = lastStartOn;
    }

    /**
     * Returns without doing anything when no gateway is selected or the scenario or smartcage is
     * missing. gw is captured once, so the reply loads against the gateway that was selected when
     * the request started.
     */
    public void displayCalendar() {
        final Gateway gw = AppDelegate.mrmGlobals.getSelectedGateway();
        if (gw == null || smartcage == null || scenario == null) {
            return;
        }
        final NetworkTask networkTask = new NetworkTask(gw, AppDelegate.WSMethod_GetCalendarFromMoneyGate);
        networkTask.addSoapParameters("tag", MRM_Globals.getTag());
        networkTask.addSoapParameters("smartCageCode", smartcage.getCode());
        networkTask.addSoapParameters("scenarioCode", scenario.getCode());
        networkTask.addSoapParameters("viewType", lastViewType);
        networkTask.addSoapParameters("startOn", lastStartOn);
        // The extra URL parameter keys from MRM_Globals.extraUrlParms travel as one "keys"
        // property.
        networkTask.addSoapParameters("keys", MRM_Globals.extraUrlParms.getUrlParametersKeysCDATA());
        // The client is installed before loading, so action anchors reached from the calendar page
        // are handled in the same way as on the home page.
        calView.setWebViewClient(new WebLayout.ActionWebViewClient());

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread, because the SOAP call blocks until the reply arrives or
                // fails. On any failure it returns an empty string.
                MRM_SoapCallGeneric soapCall = new MRM_SoapCallGeneric();
                soapCall.sendAsyncRequest(networkTask);
                return soapCall.getXmlResult();
            }

            @Override
            protected void onPostExecute(String xmlResult) {
                // Runs on the UI thread. parser must run first because getRecords reads the state
                // it fills. The shared calendar's fields are overwritten on every call.
                MRM_Globals.parser(xmlResult);
                MRM_Globals.calendar.setActionPK(scenario.getActionPK());
                MRM_Globals.calendar.setViewType(lastViewType);
                MRM_Globals.calendar.setStartOn(lastStartOn);
                MRM_Globals.calendar.setEvent(MRM_Globals.getRecords());
                // The gateway address is the base URL, so the relative fullcalendar/... script and
                // style paths in the page load from the gateway.
                calView.loadDataWithBaseURL(gw.getAddress(), getHtml(), "text/html", "UTF-8", null);
            }
        }.execute();
    }

    /** Pagina con div#calendar, gli script di fullCalendar presi dal MoneyGate e l'init del calendario */
    private String getHtml() {
        String html = "<!DOCTYPE html><html><head>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
        html += "<link rel=\"stylesheet\" href=\"fullcalendar/fullcalendar.min.css\">";
        html += "<script src=\"fullcalendar/lib/jquery.min.js\"></script>";
        html += "<script src=\"fullcalendar/lib/moment.min.js\"></script>";
        html += "<script src=\"fullcalendar/fullcalendar.min.js\"></script>";
        html += "<script>";
        // The page starts with the values used for the request, so it can tell a real navigation
        // apart from its first render.
        html += "var lastView = '" + lastViewType + "', lastStart = '" + lastStartOn + "';";
        // Al cambio di vista o di periodo il calendario viene richiesto di nuovo al MoneyGate
        html += "function onUpdateView(view, element) {";
        html += "   var start = view.intervalStart.format('YYYY-MM-DD');";
        // On the first render with no start date, the shown interval's start is adopted without
        // navigating, so the page does not reload itself at once.
        html += "   if (lastStart == '') { lastStart = start; }";
        html += "   if (view.name != lastView || start != lastStart) {";
        html += "      lastView = view.name; lastStart = start;";
        // Navigates to the refresh anchor followed by the view name, "|" and the start date, for
        // example the anchor + "agendaDay|" + a YYYY-MM-DD date.
        html += "      window.location.href = '" + MRM_Globals.ANCHOR_FUNC_REFRESH_CALENDAR + "' + view.name + '|' + start;";
        html += "   }";
        html += "}";
        // Porta in vista la fascia oraria dell'evento nella vista giorno
        html += "function scrollToEvent(start) {";
        // Rounds down to the half-hour slot, so 14:45 gives "14:30:00" and 09:10 gives "09:00:00".
        // These match the data-time values of the calendar's slot rows.
        html += "   var time = moment(start).format('HH') + (moment(start).minutes() < 30 ? ':00:00' : ':30:00');";
        html += "   var slot = $('.fc-slats tr[data-time=\"' + time + '\"]');";
        // When no slot matches, as in the month view, which has no time slots, nothing scrolls.
        html += "   if (slot.length) { $('.fc-scroller').scrollTop(slot.position().top); }";
        html += "}";
        // The init script from MRM_Globals.calendar runs only once the DOM, including
        // div#calendar, is ready.
        html += "$(document).ready(function() {" + MRM_Globals.calendar.getJavascriptInit() + "});";
        html += "</script></head><body><div id=\"calendar\"></div></body></html>";
        return html;
    }
}
