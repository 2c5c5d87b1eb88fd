/*
 * Feeds a ListView with one flat list that mixes Company headers and Gateway rows, using two view
 * types. addSectionHeaderItem appends a Company and records its index in sectionHeader, and
 * addItem appends a Gateway. getItemViewType then picks the type by checking whether a position is
 * in that set. getView inflates the matching layout the first time and caches its widgets in a
 * ViewHolder; when a view is reused it only rebinds the text and the remove button's tag. The
 * recorded indexes stay correct only while the list grows through these two append methods.
 */
package it.alo.mrmobile.gw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Adapter extends ArrayAdapter<Object> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private LayoutInflater vi;
    private Context context;
    private List<Object> dataCompany;
    /**
     * Positions in dataCompany that hold a Company header; only addSectionHeaderItem adds to it.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    //al costruttore vengono passati il context dell'activity che usa la ListView e il contenitore dei dati , possono essere Objects
    public Adapter(Context context, List<Object> data) {

        // Resource id 0 is passed because getView inflates its own layouts instead of using a
        // default one.
        super(context, 0, data);
        this.context = context;
        this.dataCompany = data;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Object> getDataCompany() {
        return dataCompany;
    }

    /**
     * Replaces only the list: sectionHeader keeps the positions of the old list and no change is
     * signalled, so the caller must keep the two consistent.
     */
    public void setLista(ArrayList<Object> lista) {
        this.dataCompany = lista;
    }

    public LayoutInflater getVi() {
        return vi;
    }

    public void setVi(LayoutInflater vi) {
        this.vi = vi;
    }

    public TreeSet<Integer> getSectionHeader() {
        return sectionHeader;
    }

    public void addItem(final Gateway item) {
        dataCompany.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Company item) {
        dataCompany.add(item);
        // The header's index is the slot just filled; for example, appending to a list of 3
        // entries records position 3.
        sectionHeader.add(dataCompany.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions recorded by addSectionHeaderItem are headers, and every other position is read
        // as a Gateway row.
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools, so a convertView always comes back for
        // the same type it was built for.
        return 2;
    }

    @Override
    public int getCount() {
        return dataCompany.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = vi.inflate(R.layout.cella_money_gate, parent, false);
                    holder.gatewayName = (TextView) convertView.findViewById(R.id.text);
                    holder.gatewayAddress = (TextView) convertView.findViewById(R.id.azienda);
                    Gateway gateway = (Gateway) dataCompany.get(position);
                    holder.gatewayName.setText(gateway.getName());
                    holder.gatewayAddress.setText(gateway.getAddress());
                    break;
                case TYPE_SEPARATOR:
                    convertView = vi.inflate(R.layout.header_cella_money_gate, null);
                    holder.gatewayName = (TextView) convertView.findViewById(R.id.textSeparator);
                    holder.btnRemove = (ImageButton) convertView.findViewById(R.id.btnCancellaGateway);
                    Company company = (Company) dataCompany.get(position);
                    holder.gatewayName.setText(company.getName());

                    // Ties the remove button to this header's Company; it is set again on every
                    // bind because the button's view is recycled.
                    holder.btnRemove.setTag(company);
                    break;
            }
            // Keeping the holder on the view lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            // The holder matches this type because views are only reused within one type; in
            // header holders gatewayAddress stays null.
            holder = (ViewHolder) convertView.getTag();
            // a recycled view must show the data of the current position
            if (type == TYPE_ITEM) {
                Gateway gateway = (Gateway) dataCompany.get(position);
                holder.gatewayName.setText(gateway.getName());
                holder.gatewayAddress.setText(gateway.getAddress());
            } else if (type == TYPE_SEPARATOR) {
                Company company = (Company) dataCompany.get(position);
                holder.gatewayName.setText(company.getName());
                holder.btnRemove.setTag(company);
            }
        }

        return convertView;
    }

    /**
     * Caches the widgets of one row. In header rows gatewayName shows the company name, and
     * btnRemove is only filled for headers.
     */
    private class ViewHolder {
        protected TextView gatewayName;
        protected TextView gatewayAddress;
        protected ImageButton btnRemove;
    }
}
