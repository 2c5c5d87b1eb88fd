/*
 * Scenario holds one screen's settings (code, type, title, URL, action with its key field, and
 * lists of menu and toolbar MenuElements) and serialises them to a single scenario XML element.
 * Callers build it step by step: addMenu and addToolbar append to the end of their lists, and
 * removeLastMenu and removeLastToolbar drop the most recent append. getXml passes the text fields
 * through MRM_Utility.xml, writes the type as its lowercase name and emits the menus in list
 * order. Toolbars are held only in memory and are not written to the XML.
 */
package it.alo.mrmobile.dataclasses;

import it.alo.mrmobile.mrmclasses.MRM_Utility;

import java.util.ArrayList;
import java.util.List;

public class Scenario {
	private String code;               //Codice dello scenario
    private ScenarioType type;	        //Tipo di scenario
    private String title;
    private String url;
    private List menus;
    private List<MenuElement> toolbars;
    private String action;
    /**
     * Starts as "ID" in the constructor, so the actionPK attribute is "ID" until a caller sets
     * another value.
     */
    private String actionPK;            //Primary Key
    private boolean ignoreFilterOrderSelectionFromXml; //Ignora la selezione da menu filtri/ordini dell'xml


    public Scenario(){
        this.code="";
        this.type=ScenarioType.none;
        this.title="";
        this.url="";
        this.menus=new ArrayList();
        this.toolbars=new ArrayList();
        this.action="";
        this.actionPK="ID";
        this.ignoreFilterOrderSelectionFromXml=false;
    }


    public  enum ScenarioType{none,web,list,calendar,map};

    /**
     * Maps the type to a fixed code: none 0, web 1, list 2, calendar 3, map 4. A null type matches
     * no branch and also yields 0.
     */
    public int typeToInt(){
        if (type==ScenarioType.none)         {return 0;};
        if (type==ScenarioType.web)          {return 1;};
        if (type==ScenarioType.list)         {return 2;};
        if (type==ScenarioType.calendar)     {return 3;};
        if (type==ScenarioType.map)          {return 4;};
        return 0;
    }
    
    public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public ScenarioType getType() {
		return type;
	}
	public void setType(ScenarioType type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public List getMenus() {
		return menus;
	}
	public void setMenus(List menus) {
		this.menus = menus;
	}

    public List<MenuElement> getToolbars() {
        return toolbars;
    }
    /**
     * Takes a raw List, while getToolbars returns List<MenuElement>, so only MenuElement objects
     * should be stored here.
     */
    public void setToolbars(List toolbars) {
            this.toolbars = toolbars;
    }

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
    public String getActionPK() {
        return actionPK;
    }
    public void setActionPK(String actionPK) {
        this.actionPK = actionPK;
    }

    public boolean isIgnoreFilterOrderSelectionFromXml() {
        return ignoreFilterOrderSelectionFromXml;
    }
    public void setIgnoreFilterOrderSelectionFromXml(boolean ignoreFilterOrderSelectionFromXml) {
        this.ignoreFilterOrderSelectionFromXml = ignoreFilterOrderSelectionFromXml;
    }


    public void addMenu(MenuElement menuElement){
        this.menus.add(menuElement);
    }

    public String getXml() {

        String xmlData="";
        String dataType="";

        // Switching on a null type throws NullPointerException, so type must hold a constant
        // before getXml is called. ScenarioType.none gives an empty type attribute.
        switch (this.type) {
            case web:   dataType="web";     break;
            case list:  dataType="list";    break;
            case calendar: dataType="calendar"; break;
            case map: dataType="map"; break;
            case none:  dataType="";   break;
        }

        // Example: code "A1" of type list with default fields starts the output as <scenario
        // code="A1" type="list" action="" actionPK="ID">, followed by empty title and url
        // elements.
        xmlData = "<scenario code=\"" + MRM_Utility.xml(this.code) + "\" type=\"" + dataType + "\" action=\"" + MRM_Utility.xml(this.action) + "\" actionPK=\"" + MRM_Utility.xml(this.actionPK) + "\">";
        xmlData = xmlData + "<title>" + MRM_Utility.xml(this.title) + "</title>";
        xmlData = xmlData + "<url>" + MRM_Utility.xml(this.url) + "</url>";
            xmlData = xmlData + "<ignoreFilterOrderSelectionFromXml>" + (this.ignoreFilterOrderSelectionFromXml ? "true" : "false") + "</ignoreFilterOrderSelectionFromXml>";
        // Each menu becomes <menu id action icon bg>name</menu>. The action attribute is the
        // command's info cast to String, so info of any other type fails here with
        // ClassCastException.
        if (this.menus.size() > 0) {
            for (int i = 0; i < this.menus.size(); i++) {
                MenuElement me = (MenuElement) this.menus.get(i);
                xmlData = xmlData + "<menu id=\"" + MRM_Utility.xml(me.getId()) + "\" action=\"" + MRM_Utility.xml((String) me.getCommand().getInfo()) + "\" icon=\"" + MRM_Utility.xml(me.getIcon()) + "\" bg=\"" + MRM_Utility.xml(me.getBg()) + "\">";
                xmlData = xmlData + MRM_Utility.xml(me.getName());
                xmlData = xmlData + "</menu>";
            }
        }
        xmlData = xmlData + "</scenario>";

        return xmlData;
    }



    public void addToolbar(MenuElement menuElement){
        this.toolbars.add(menuElement);
    }

    /**
     * Removes index size-1, so it undoes the latest addMenu. On an empty list the index is -1 and
     * the call fails.
     */
    public void removeLastMenu(){
        this.menus.remove(this.menus.size()-1);
    }

    public void removeLastToolbar() {
        this.toolbars.remove(this.toolbars.size()-1);
    }

}
