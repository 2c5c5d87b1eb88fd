/*
 * Checks, without any screen, the rules in the data classes and MRM_Globals on which the list,
 * filter and calendar screens rely. The class extends the base class only so that the static
 * globals and the resource folder start empty in each test. Each test builds its objects by hand
 * and compares the strings or objects that they return: the gateway picked from a selection key,
 * the URL and XML parameters, the value that a filter section sends, the resource list after a
 * newer version, and the calendar event script.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Calendario;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.ExtraUrlParms;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.MenuElement;
import it.alo.mrmobile.dataclasses.MenuSection;
import it.alo.mrmobile.dataclasses.Record;
import it.alo.mrmobile.dataclasses.Resource;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.util.Arrays;

import org.junit.Test;

/** The rules that the jobs rest on: gateway selection, query parameters, filters, calendar events. */
public class RulesTest extends GatewayTestBase {

    @Test
    public void aSelectionWithoutAKnownGatewayFallsBackToTheCompanysFirst() {
        Company company = new Company();
        company.setName("Demo");
        for (String key : new String[] { "G1", "G2" }) {
            Gateway gw = new Gateway();
            gw.setKey(key);
            company.getGateway().add(gw);
        }
        AppDelegate.mrmGlobals.getCompanies().add(company);

        // A selection key is the company name and the gateway key joined by "|".
        AppDelegate.mrmGlobals.setGatewayKeySelected("Demo|G2");
        assertEquals("G2", AppDelegate.mrmGlobals.getSelectedGateway().getKey());
        // An empty or unknown gateway key falls back to the company's first gateway, G1, rather
        // than to nothing.
        AppDelegate.mrmGlobals.setGatewayKeySelected("Demo|");
        assertEquals("G1", AppDelegate.mrmGlobals.getSelectedGateway().getKey());
        AppDelegate.mrmGlobals.setGatewayKeySelected("Demo|GONE");
        assertEquals("G1", AppDelegate.mrmGlobals.getSelectedGateway().getKey());

        Company empty = new Company();
        empty.setName("Vuota");
        AppDelegate.mrmGlobals.getCompanies().add(empty);
        // A company with no gateways gives null from getSelectedGatewayNew.
        AppDelegate.mrmGlobals.selectCompanyByName("Vuota");
        assertNull(AppDelegate.mrmGlobals.getSelectedGatewayNew());
    }

    @Test
    public void filtersAndOrdersAreSentOnlyForTheirScenario() {
        ExtraUrlParms parms = new ExtraUrlParms();
        parms.setParm("ID", "7");
        // With the fourth argument false the value goes under filtersApplied; with it true, as for
        // nome, under orderApplied.
        parms.setParm("stato", "<FA>s</FA>", true, false, "elenco");
        parms.setParm("nome", "<OA>o</OA>", true, true, "elenco");
        // An empty value is left out of the XML.
        parms.setParm("citta", "", true, false, "elenco");
        // The same name under another scenario code does not replace elenco's value; it shows only
        // for "altro".
        parms.setParm("stato", "<FA>x</FA>", true, false, "altro");

        assertEquals("<fo><filtersApplied><FA>s</FA></filtersApplied><orderApplied><OA>o</OA></orderApplied></fo>",
                parms.getXMLParameters("elenco"));
        // A scenario with no filters or orders gets an empty string, not an empty fo element.
        assertEquals("", parms.getXMLParameters("nessuno"));
        // Only the plain parameter goes into the URL; filters and orders travel only in the XML.
        assertEquals("ID=7", parms.getUrlParameters());
    }

    @Test
    public void aSectionSendsOnlyItsSelectedOptions() {
        MenuSection section = new MenuSection();
        section.setResetItem(0); // no options yet: nothing to select
        section.setId("citta");
        section.setField("2");
        for (String code : new String[] { "Milano", "Roma", "Torino" }) {
            MenuElement option = new MenuElement();
            option.setParm(code);
            option.setName(code);
            section.addMenu(option);
        }
        // With nothing selected the section sends an empty string, not an empty FA element.
        assertEquals("", section.getValueOfSelected("FA"));

        section.setMenuSelection(0, true);
        section.setMenuSelection(2, true);
        // Options 0 and 2 are joined with ", " inside VA; ID comes from setId and CA from
        // setField.
        assertEquals("<FA><ID>citta</ID><CA>2</CA><VA>Milano, Torino</VA></FA>", section.getValueOfSelected("FA"));
        assertEquals("Milano, Torino", section.getDescriptionOfSelected());
    }

    @Test
    public void aNewerVersionOfAResourceReplacesTheOldOne() {
        // The first reply marks version 1 as downloaded; the second names the same file with
        // version 2.
        MRM_Globals.parser("<r><resource version=\"1\" downloaded=\"true\">icona.png</resource></r>");
        MRM_Globals.parser("<r><resource version=\"2\">icona.png</resource></r>");

        // The resource is replaced rather than added, and downloaded turns false so the new
        // version is fetched again.
        assertEquals(1, AppDelegate.mrmGlobals.getResources().size());
        Resource icon = (Resource) AppDelegate.mrmGlobals.getResources().get(0);
        assertEquals(2, icon.getVersion(), 0);
        assertFalse(icon.isDownloaded());
    }

    @Test
    public void calendarEventsSkipEmptyRecordsAndCarryTheirAction() {
        Record event = new Record();
        // Field 0 is the record key, field 1 the action, then the start, the end and the title.
        event.setFields(Arrays.asList("7", "#ACTIVATE_SCENARIO=app", "2026-12-15T09:00", "2026-12-15T10:00", "Visita"));
        Record plain = new Record();
        plain.setFields(Arrays.asList("8", "", "2026-12-16T09:00", "2026-12-16T10:00", "Libero"));
        Calendario calendar = new Calendario();
        calendar.setActionPK("IDAPP");
        // An empty Record and a null entry are skipped, leaving two events; splitting on "id: '"
        // gives three parts, hence the minus one.
        calendar.setEvent(Arrays.asList(new Record(), event, null, plain));

        String events = calendar.getCalEvents();
        assertEquals(2, events.split("id: '").length - 1);
        assertTrue(events.contains("events: [\n{"));
        // Events are separated by a newline and a comma.
        assertTrue(events.contains("}\n,{"));
        // The action is followed by the actionPK and the record's key, joined by "|"; the record
        // with an empty action gets no such suffix.
        assertTrue(events.contains("action: '#ACTIVATE_SCENARIO=app|IDAPP|7'"));
        assertFalse(events.contains("|IDAPP|8"));

        calendar.setEvent(Arrays.asList());
        // An empty event list gives an empty string rather than an empty events array.
        assertEquals("", calendar.getCalEvents());
    }
}
