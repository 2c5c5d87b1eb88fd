/*
 * Array adapter that draws filter entries either as section headers or as selectable child rows.
 * Each row takes its colors from the active smartcage in the shared ViewController, falling back
 * to fixed defaults, and appends the badge to the title. A header's delete icon clears the
 * selection of every child that shares its field filter and redraws the list. Children show a
 * check mark and bold text only when selected.
 */
package it.alo.mrmobile.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.alo.mrmobile.R;
import it.alo.mrmobile.mrmclasses.MRM_Globals;
import it.alo.mrmobile.mrmclasses.ViewController;
import it.alo.mrmobile.slide.model.FiltersListModels;

import java.util.ArrayList;

public class FiltersListAdapter extends ArrayAdapter<FiltersListModels>{
		private ArrayList<FiltersListModels> items;
	    private Context context;
	    private LayoutInflater vi;
	    private ViewController mViewController;
	    
	    public FiltersListAdapter(Context context, ArrayList<FiltersListModels> items) {
	        super(context, 0, items);
	        this.items = items;
	        this.context = context;
	        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	final FiltersListModels i = items.get(position);
	        View rowview = null;
	        TextView text = null;
	        ImageView imagedelete = null;
	        RelativeLayout linearBackGround = null;
	        ImageView imgCheck = null;
	        // Read on every call, so color changes in the active smartcage show on the next
	        // redraw; a missing controller or smartcage, or empty values, keep the defaults.
	        mViewController=MRM_Globals.viewController;
	        String colorBG="#ff6d00";
	        String colorText="#000000";
	        if (mViewController!=null){
		        if (mViewController.getSmartcageActivated()!=null){
		        	String bgLightCol=mViewController.getSmartcageActivated().getBglight();
		        	if (bgLightCol!=null && !bgLightCol.isEmpty()){
		        		colorBG=bgLightCol;
		        	}
		        	String bgdark=mViewController.getSmartcageActivated().getBgdark();
		        	if (bgdark!=null && !bgdark.isEmpty()){
		        		colorText=bgdark;
		        	}
		        }
		    }
	        
	        // A fresh row is inflated each time, so the check and typeface set below never carry
	        // over from another position.
	        if(i.isSection()){
	            rowview = vi.inflate(R.layout.section_row_layout,null);
	            text = (TextView)rowview.findViewById(R.id.textSeparator);
	            text.setTextColor(Color.parseColor(colorText));
	            
	            linearBackGround = (RelativeLayout)rowview.findViewById(R.id.linearBackGround);
	            linearBackGround.setBackgroundColor(Color.parseColor(colorBG));
	            
	            imagedelete = (ImageView)rowview.findViewById(R.id.imgDelete);
	            imagedelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// deselect every filter on the same field as this section
						for (int j = 0; j < items.size(); j ++){
						  // Sections are skipped and children match by equal field filter, so a
						  // header clears only its own group; the models themselves change, so the
						  // cleared state survives redraws.
						  if (!items.get(j).isSection() && items.get(j).getFieldFilter().equals(i.getFieldFilter())){
						   items.get(j).setSelected(false);
						  }
						}
						
						notifyDataSetChanged();
					}
				});
	            
	        }else{
	        	rowview = vi.inflate(R.layout.child_row_layout,null);
	            imgCheck = (ImageView)rowview.findViewById(R.id.imgCheck);
	            // Children start with the check hidden and normal weight; the selected test below
	            // switches both on.
	            imgCheck.setVisibility(View.GONE);
	            text = (TextView)rowview.findViewById(R.id.text);
	            text.setTypeface(null, Typeface.NORMAL);
	            linearBackGround = (RelativeLayout)rowview.findViewById(R.id.linearBackGround);
	        }
	        String seccAggiuntiva = "";
	        if (i.getBadge()!= null && !i.getBadge().isEmpty()){
	        	// For example, title Colore with badge 3 shows as "Colore  ( 3 )".
	        	seccAggiuntiva = "  ( " + i.getBadge() + " )";
	        }
	        text.setText(i.getTitolo() + seccAggiuntiva);
	        // imgCheck is non-null here because only the child branch sets it, and this test
	        // excludes sections.
	        if (!i.isSection() && i.isSelected()){
	                imgCheck.setVisibility(View.VISIBLE);
	                text.setTypeface(null, Typeface.BOLD);
	        }
	        return rowview;
	    }
	    
	    private class ViewHolder {
	        protected LinearLayout background;
	        protected TextView mTextView;
	        
	    }
}
