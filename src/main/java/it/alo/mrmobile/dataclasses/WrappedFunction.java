package it.alo.mrmobile.dataclasses;

/**
 * An action anchor (e.g. "#ACTIVATE_SCENARIO=") and the id that ViewController.executeAction runs.
 */
public class WrappedFunction {
    private String name;
    private int id;

    public WrappedFunction(String name, int id){
        this.name=name;
        this.id=id;
    }

    public String getName() {
        return name;
    }
    public int getId() {
        return id;
    }
}
