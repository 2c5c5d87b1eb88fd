/*
 * Plain holder for one menu entry: a command, display strings, an id, a parameter and a selected
 * flag. Nothing here acts on the data. Callers read and set the fields, and a new instance is a
 * neutral entry with empty strings and no selection.
 */
package it.alo.mrmobile.dataclasses;

/**
 * An entry of a scenario menu or toolbar, or an option of a filter/order section.
 */
public class MenuElement {
    private Command command;
    private String name;
    private String icon;
    private String bg;
    private String id;
    private String badge;
    private String parm;
    private boolean selected;

    /**
     * The default command is built with Commands.None and an empty argument, so getCommand() on a
     * fresh element returns an object rather than null.
     */
    public MenuElement(){
        this.command=new Command(Command.Commands.None, "");
        this.name="";
        this.icon="";
        this.bg="";
        this.id="";
        this.badge="";
        this.parm="";
        this.selected=false;
    }

    public Command getCommand() {
        return command;
    }
    public void setCommand(Command command) {
        this.command = command;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getBg() {
        return bg;
    }
    public void setBg(String bg) {
        this.bg = bg;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getBadge() {
        return badge;
    }
    public void setBadge(String badge) {
        this.badge = badge;
    }
    public String getParm() {
        return parm;
    }
    public void setParm(String parm) {
        this.parm = parm;
    }
    public boolean isSelected() {
        return selected;
    }
    /**
     * The flag affects only this element. Keeping a single selection among the options of a filter
     * or order section is left to whoever sets it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
