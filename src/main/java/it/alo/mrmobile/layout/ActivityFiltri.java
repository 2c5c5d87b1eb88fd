/*
 * Shows filter choices as a flat list of section headers, each followed by its options. The list
 * is built from MRM_Globals.getFiltersOrders() and cached in MRM_Globals.currentFilterList, so
 * selections remain when the screen is left. Tapping an option in a multi-select section toggles
 * it in place. Tapping one in a single-select section clears the other options with the same
 * field, selects it, writes every selection back, asks the shared view controller to refresh the
 * list and closes. Apply does the same write-back and refresh, Cancel rebuilds the list from the
 * stored filters, and Clear unselects every entry.
 */
package it.alo.mrmobile.layout;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.Command;
import it.alo.mrmobile.dataclasses.MenuElement;
import it.alo.mrmobile.dataclasses.MenuSection;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.slide.model.FiltersListModels;

import java.util.ArrayList;

public class ActivityFiltri extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private FiltersListAdapter mAdapter;
    private ListView mListView;
    private ArrayList<FiltersListModels> items;
    private Button btnApplica;
    private Button btnAnnulla, btnSvuota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_filtri);


        btnApplica = (Button) findViewById(R.id.btnApplica);
        btnAnnulla = (Button) findViewById(R.id.btnAnnulla);
        btnSvuota = (Button) findViewById(R.id.btnSvuota);
        btnSvuota.setOnClickListener(this);
        btnAnnulla.setOnClickListener(this);
        btnApplica.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listaFiltri);

        // The first opening builds the list. Later openings reuse the cache, including toggles
        // that were made but never applied or cancelled.
        if (MRM_Globals.currentFilterList == null) {
            getFiltri();
            MRM_Globals.currentFilterList = items;
        } else {
            items = MRM_Globals.currentFilterList;
        }


        mAdapter = new FiltersListAdapter(this, items);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_filtri, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Header entries are skipped. Each option is written back with the section and item indexes
     * that getFiltri stored for it, so those indexes must still match the filter menu.
     */
    private void saveSelections() {
        for (int i = 0; i < items.size(); i++) {
            FiltersListModels el = items.get(i);
            if (!el.isSection()) {
                MRM_Globals.setMenuSelection(el.getSectionPosition(), el.getItemPosition(), el.isSelected());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBar();
    }

    /**
     * Flattens each section into one entry built from its own name and field, followed by one
     * entry per option; sections with 2 and 3 options give 7 entries, with the second header at
     * index 3. Null sections, sections without an item list and null options are skipped, but x
     * and i still count them, so the stored positions point into the source lists.
     */
    private void getFiltri() {
        items = new ArrayList<>();
        if ((MRM_Globals.getFiltersOrders() != null)) {
            for (int x = 0; x < MRM_Globals.getFiltersOrders().size(); x++) {
                MenuSection s = (MenuSection) MRM_Globals.getFiltersOrders().get(x);
                if ((s != null) && (s.getItems() != null)) {
                    FiltersListModels m = new FiltersListModels(s.getName(), s.getField(), s.getId(), "", true, false, false, "", x, 0);
                    items.add(m);
                    for (int i = 0; i < s.getItems().size(); i++) {
                        MenuElement el = (MenuElement) s.getItems().get(i);
                        if (el != null) {
                            FiltersListModels m1 = new FiltersListModels(el.getName(), s.getField(), el.getId(), el.getParm(), false, s.isMultiSel(), el.isSelected(), el.getBadge(), x, i);
                            items.add(m1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly, so the adapter must show the entries in this same
        // order.
        FiltersListModels fl = items.get(position);
        if ((fl != null) && (!fl.isSection())) {
            // Multi-select toggles are not saved here; they take effect only through Apply or a
            // later single-select tap.
            if (fl.isMultiSelection()) {

                if (fl.isSelected()) {
                    items.get(position).setSelected(false);
                    mAdapter.notifyDataSetChanged();

                } else {
                    items.get(position).setSelected(true);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Single-select: every option with the same field is unselected, the tapped one is
                // selected, and the change is applied at once.
                clearSection(items.get(position).getFieldFilter());
                items.get(position).setSelected(true);
                saveSelections();
                // Issued after saveSelections, so the refresh starts only once the new selections
                // are stored.
                MRM_Globals.viewController.execInternalCommand(new Command(Command.Commands.RefreshElenco, null));

                finish();

            }
        }
    }

    /**
     * Matches options by field name, not by section index, so options in other sections with the
     * same field are cleared too.
     */
    private void clearSection(String fieldFilter) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSection() && items.get(i).getFieldFilter().equals(fieldFilter)) {
                items.get(i).setSelected(false);
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAnnulla:
                // The selections not applied are dropped: the list is built again from the filters.
                getFiltri();
                // The cache must point at the rebuilt list; otherwise the next opening would reuse
                // the dropped toggles.
                MRM_Globals.currentFilterList = items;
                finish();
                break;

            case R.id.btnApplica:
                // The scenario fragment's onResume reads this flag, resets it and refreshes the
                // list once more when shown again.
                MRM_Globals.updateListView = true;
                saveSelections();
                MRM_Globals.viewController.execInternalCommand(new Command(Command.Commands.RefreshElenco, null));

                finish();
                break;
            case R.id.btnSvuota:
                // Clearing neither saves nor closes; the empty selection takes effect only after
                // Apply.
                clearSelectedFilter();
                break;
        }
    }

    /**
     * onCreate made items and the cache the same list, so clearing the cache also clears what the
     * adapter shows; header entries are unselected as well.
     */
    private void clearSelectedFilter() {
        for (int i = 0; i < MRM_Globals.currentFilterList.size(); i++) {
            MRM_Globals.currentFilterList.get(i).setSelected(false);
        }
        items = MRM_Globals.currentFilterList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The defaults stay unless the active smartcage gives non-empty colours or the active scenario
     * gives a non-empty title. bgLight fills the bar and bgDark colours the title.
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
     */
    private void setActionBar() {

        String bgLight = "#bdc3c7";
        String bgDark = "#000000";
        String title = "MR Mobile";
        if (MRM_Globals.viewController != null) {
            Smartcage sc = MRM_Globals.viewController.getSmartcageActivated();
            if (sc != null) {
                String t = sc.getBglight();
                if (t != null && !t.isEmpty()) bgLight = t;

                t = sc.getBgdark();
                if (t != null && !t.isEmpty()) bgDark = t;
            }
            Scenario sce = MRM_Globals.viewController.getScenarioActivated();
            if (sce != null) {
                String t = sce.getTitle();
                if (t != null && !t.isEmpty()) title = t;
            }
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgLight)));

        // Wrapping the title in a font tag lets Html.fromHtml produce styled text coloured with
        // bgDark.
        getSupportActionBar().setTitle(Html.fromHtml("<font style=\"text-align:center;\" color=\"" + bgDark + "\">" + title + "</font>"));
    }
}
