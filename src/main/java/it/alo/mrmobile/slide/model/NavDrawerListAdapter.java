package it.alo.mrmobile.slide.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

import java.io.File;
import java.util.ArrayList;

/**
 * Questo adapter restituisce il singolo oggetto dell'ArrayList identificato da "position" convertendolo
 * in una View
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;//contesto
    private ArrayList<NavDrawerItem> navDrawerItems;//array di oggetti contenente informazioni sulla costruzione della slide

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuse the recycled row when one is passed in, and inflate only otherwise.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        RelativeLayout slideLayout = (RelativeLayout) convertView.findViewById(R.id.slideLayout);
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

        if (navDrawerItems.get(position).getIcon() != null && !navDrawerItems.get(position).getIcon().isEmpty()) {
            String icon = navDrawerItems.get(position).getIcon();
            // Only these two names map to bundled drawables. Any other name is joined directly to
            // RESOURCE_FOLDER, so that folder must end with its separator.
            if (icon.equals("STATIC_IC_HOME") || (icon.equals("STATIC_IC_LOGOUT"))) {
                // STATIC ICONS
                if (icon.equals("STATIC_IC_HOME")) {
                    imgIcon.setImageResource(R.drawable.home);
                } else {
                    imgIcon.setImageResource(R.drawable.logout);
                }
            } else {
                // GESTIONE ICONE NON STATICHE (lette dalla cartella delle risorse)
                try {
                    File imageFile = new File(MRM_Globals.RESOURCE_FOLDER + icon);
                    // decodeFile returns null for an unreadable image, which leaves the icon
                    // empty.
                    if (imageFile.exists()) {
                        // SETTA ICONA
                        imgIcon.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    } else {
                        // Id 0 clears the icon, so a recycled row never keeps the previous item's
                        // image.
                        imgIcon.setImageResource(0);
                    }
                } catch (Exception e) {
                    imgIcon.setImageResource(0);
                }
            }
        } else {
            imgIcon.setImageResource(0);
        }

        // SETTA TITOLO
        txtTitle.setText(navDrawerItems.get(position).getTitle());

        //setta il colore a run time se esiste
        if (!navDrawerItems.get(position).getColor().isEmpty()) {
            // A malformed color makes parseColor throw, and that is not caught. An empty color
            // clears the background, so a recycled row never keeps its old color.
            slideLayout.setBackgroundColor(Color.parseColor(navDrawerItems.get(position).getColor()));
        } else {
            slideLayout.setBackgroundResource(0);
        }


        // nasconde sempre il "contatore"
        txtCount.setVisibility(View.GONE);

        return convertView;
    }
}
