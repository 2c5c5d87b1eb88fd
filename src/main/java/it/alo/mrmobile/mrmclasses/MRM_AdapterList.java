/*
 * Adapts a list of Record objects to ListView rows. getView reuses a recycled row when one is
 * given. It shows every field after the first, one per line, and paints the row with the record's
 * colour, or transparent when the record has none.
 */
package it.alo.mrmobile.mrmclasses;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.dataclasses.Record;

import java.util.ArrayList;

/**
 * Adapter dell'elenco di uno scenario lista: una riga per record con i campi dopo il primo (la
 * chiave), sul colore di sfondo del record quando ne ha uno.
 */
public class MRM_AdapterList extends ArrayAdapter<Record> {

    private LayoutInflater vi;

    /**
     * Resource id 0 is passed because getView inflates riga_record itself instead of using
     * ArrayAdapter's default text row.
     */
    public MRM_AdapterList(Context context, ArrayList<Record> records) {
        super(context, 0, records);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = vi.inflate(R.layout.riga_record, parent, false);
        }
        Record record = getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        // A record with no field list, or with only its key, shows empty text. For example, fields
        // ["7", "Rossi", "Milano"] display as "Rossi\nMilano".
        if (record.getFields() != null && record.getFields().size() > 1) {
            text.setText(TextUtils.join("\n", record.getFields().subList(1, record.getFields().size())));
        } else {
            text.setText("");
        }
        // The background is set on every call, including back to transparent, so a recycled row
        // never keeps the previous record's colour.
        convertView.setBackgroundColor(record.getBackgroundColor() != null ? Color.parseColor(record.getBackgroundColor()) : Color.TRANSPARENT);
        return convertView;
    }
}
