/*
 * Drives the filter screen of the list scenario from end to end. Each test logs in, opens drawer
 * row 2, waits for its four records, taps the filter icon and builds the filter activity from the
 * intent that the main activity started. The tests then tap rows or press Applica, Svuota or
 * Annulla, return to the main activity and check the list that comes back and the filter label.
 * They also read MRM_Globals.currentFilterList and MRM_Globals.updateListView, which the base
 * class resets before each test.
 */
package it.alo.mrmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import it.alo.mrmobile.layout.ActivityFiltri;
import it.alo.mrmobile.layout.MainActivity;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.slide.model.FiltersListModels;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Rows of the filter screen: 0 Citta, 1-3 its options, 4 Stato, 5-6, 7 the order, 8-9. */
public class FiltersTest extends GatewayTestBase {

    /**
     * The activity that opened the filter screen; its list and filter label are read again after
     * the return.
     */
    private MainActivity main;
    /**
     * The controller is kept, not only the activity, so that backToList can run the rest of the
     * lifecycle by hand.
     */
    private ActivityController<ActivityFiltri> filtri;
    private ListView rows;

    @Before
    public void openFilters() {
        main = login();
        openDrawerRow(main, 2);
        list(main, 4);
        main.findViewById(R.id.filterImg).performClick();
        // getNextStartedActivity takes the intent that the filter icon started, so the filter
        // activity gets the same extras; setup runs create, start and resume.
        filtri = Robolectric.buildActivity(ActivityFiltri.class, shadowOf(main).getNextStartedActivity()).setup();
        rows = (ListView) filtri.get().findViewById(R.id.listaFiltri);
    }

    private void tap(int position) {
        // performItemClick needs a row view; getView with a null convertView builds a fresh one,
        // and the position also serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** Back on the scenario, as Android resumes it when the filter screen finishes. */
    private ListView backToList(int count) {
        // A single-select tap or Applica must finish the filter screen; if it is still open, the
        // test stops here.
        assertTrue(filtri.get().isFinishing());
        // Robolectric does not tear down a finishing activity by itself, so the filter screen is
        // paused, stopped and destroyed before the scenario is resumed.
        filtri.pause().stop().destroy();
        // fragment() idles the main looper first. `count` is the number of records expected in the
        // new reply, for example 2 after Sospesi.
        fragment(main).onResume();
        return list(main, count);
    }

    private String label() {
        return ((TextView) main.findViewById(R.id.mFilterText)).getText().toString();
    }

    @Test
    public void showsTheSectionsAndOptionsOfTheReply() {
        // Row 0 is read through textSeparator and row 6 through text, so section headers and
        // options use different row layouts.
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals("Citta", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textSeparator)).getText().toString());
        assertEquals("Sospesi", ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aSingleSelectOptionAppliesAtOnce() {
        // A single-select option needs no Applica: the tap alone finishes the screen, and the list
        // drops from 4 records to 2.
        tap(6); // Stato: Sospesi
        ListView list = backToList(2);
        assertEquals("Bianchi Anna\nRoma\nsospeso", row(list, 0));
        assertEquals("Filtra per: Stato", label());
    }

    @Test
    public void multiSelectOptionsToggleAndApplicaAppliesThem() {
        tap(2); // Roma
        tap(3); // Torino
        tap(3); // Torino again: off
        // Taps on multi-select options only toggle them, so the screen stays open until Applica.
        assertFalse(filtri.get().isFinishing());
        filtri.get().findViewById(R.id.btnApplica).performClick();

        // Roma on, Torino on and then off leaves only Roma selected, hence one record.
        ListView list = backToList(1);
        assertEquals("Bianchi Anna\nRoma\nsospeso", row(list, 0));
        assertEquals("Filtra per: Citta", label());
    }

    @Test
    public void anOrderOptionOrdersTheList() {
        tap(9); // Decrescente
        // Ordering keeps all 4 records; only their order changes, so the first and last rows are
        // checked.
        ListView list = backToList(4);
        assertEquals("Verdi Luca\nMilano\nsospeso", row(list, 0));
        assertEquals("Bianchi Anna\nRoma\nsospeso", row(list, 3));
    }

    @Test
    public void svuotaClearsTheSelections() {
        tap(1);
        tap(2);
        filtri.get().findViewById(R.id.btnSvuota).performClick();
        // The loop checks the shared model list rather than the views, so Svuota must clear the
        // selections in MRM_Globals.
        for (FiltersListModels row : MRM_Globals.currentFilterList) {
            assertFalse(row.isSelected());
        }
    }

    @Test
    public void annullaClosesWithoutAskingTheListAgain() {
        tap(1);
        filtri.get().findViewById(R.id.btnAnnulla).performClick();
        // Annulla after a tap leaves updateListView false, so the list is not asked again and
        // still holds all 4 records.
        assertFalse(MRM_Globals.updateListView);
        assertEquals(4, backToList(4).getAdapter().getCount());
    }
}
