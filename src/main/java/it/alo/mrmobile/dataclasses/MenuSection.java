package it.alo.mrmobile.dataclasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a menu. Every item is cast to MenuElement, so the items list must hold only
 * MenuElement objects; selection state is kept on each item, not in the section.
 */
public class MenuSection {
    private String name;        //Nome della sezione
    private String field;       //Nome del campo da utilizzare (Nell'xml è il CA).
    private List items;         //Lista di voci del menu.
    private MenuType type;      //Tipo di menu
    private boolean isExpanded; //Se true, il menu viene visualizzato espanso
    private boolean multiSel;   //Se true, lo stesso field può avere valori multipli (selezione su menu multiplo)
    private String bg;          //Colore custom di sfondo.
    private String fg;          //Colore custom di primo piano.
    private boolean hideLabel;  //Se true, nasconde il label della sezione
    private String id;          //Id della sezione (Nell'xml è l'ID)

    public enum MenuType {user, system, mainFilter, filter, order};


    public MenuSection(){
        this.name="";
        this.field="";
        this.items=new ArrayList();
        this.type=MenuType.user;
        this.isExpanded=true;
        this.multiSel=false;
        this.bg="";
        this.fg="";
        this.hideLabel=false;
        this.id="";
    }

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public List getItems() {
		return items;
	}

	/**
	 * Renames the most recently added item, so the list must not be empty.
	 */
	public void setNameLastItems(String newVal){
		MenuElement me=(MenuElement)this.items.get(this.items.size()-1);
		me.setName(newVal);
	}

    public void setItems(List sections) { this.items = sections; }
	public MenuType getType() {
		return type;
	}
	public void setType(MenuType type) {
		this.type = type;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	public boolean isMultiSel() {
		return multiSel;
	}
	public void setMultiSel(boolean multiSel) {
		this.multiSel = multiSel;
	}
	public String getBg() {
		return bg;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public String getFg() {
		return fg;
	}
	public void setFg(String fg) {
		this.fg = fg;
	}
    public boolean isHideLabel() { return hideLabel; }
    public void setHideLabel(boolean hideLabel) { this.hideLabel = hideLabel; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

	/**
	 * Removes every item from the section, not only their selected flags.
	 */
	public void clearSelected(){
        if (this.items.size()>0) {
            this.items.removeAll(items);
        }
	}
	
	/**
	 * Only single-selection sections are affected: the item at idxItem is selected and all others
	 * are deselected. An idxItem outside the list leaves every item deselected, and a section with
	 * no items stays as it is. Multi-selection sections are left unchanged.
	 */
	public void setResetItem(int idxItem){
        if (this.multiSel==false){
            if (this.items.size()>0){
                for (int i=0;i<this.items.size();i++){
                    MenuElement me=(MenuElement)this.items.get(i);
                    if (i==idxItem){
                        me.setSelected(true);
                    }else{
                        me.setSelected(false);
                    }
                }
            }else if (idxItem<this.items.size()){
                MenuElement me=(MenuElement)this.items.get(idxItem);
                me.setSelected(me.isSelected()==false);
            }
        }
	}

    /**
     * Selected items' names are joined with ", " in list order. The result is an empty string when
     * nothing is selected.
     */
    public String getDescriptionOfSelected(){
        //Ritorna la descrizione (campo name di MenuElement)
        String res="";
        if (this.items.size()>0){
            for (int i=0;i<this.items.size();i++){
                MenuElement me=(MenuElement)this.items.get(i);
                if (me.isSelected()==true)
                    res=res+(res.isEmpty() ? "" : ", ")+me.getName();
            }
        }
        return res;
    }
	

	/**
	 * idxItem must be a valid index. Other items keep their state, so single selection is not
	 * enforced here.
	 */
	public void setMenuSelection(int idxItem, boolean select){
        MenuElement menuToUse=(MenuElement)this.items.get(idxItem);
        menuToUse.setSelected(select);
	}


    /**
     * Example: with sectionType "filtro", id "residenza", field "x" and selected parms "a" and
     * "b", the result is <filtro><ID>residenza</ID><CA>x</CA><VA>a, b</VA></filtro>.
     */
    public String getValueOfSelected(String sectionType){
        //es. usato per il filtro: <filtro><ID>residenza</ID><CA>x</CA><VA>y</VA></filtro>
        if (this.items.size()>0){

            String selectedParms="";

            //Valori selezionati, separati da ,
            for (int i=0;i<this.items.size();i++){
                MenuElement me=(MenuElement)this.items.get(i);
                if (me.isSelected()==true) {
                    selectedParms = selectedParms + (selectedParms.isEmpty() ? "" : ", ") + me.getParm();
                }
            }

            // With nothing selected, no element is produced at all, the same as for an empty
            // section.
            if (selectedParms.isEmpty()==false) {
                selectedParms = "<"+sectionType+"><ID>" + this.id + "</ID><CA>" + this.field + "</CA><VA>" + selectedParms + "</VA></"+sectionType+">";
                return selectedParms;
            }
        }
        return "";
    }


    public void addMenu(MenuElement menuElement){
        this.items.add(menuElement);
    }

    public void selectAllItems(){
        if (this.items.size()>0) {
            for(int i=0;i<this.items.size();i++){
                MenuElement me=(MenuElement)this.items.get(i);
                me.setSelected(true);
            }
        }
    }

}
