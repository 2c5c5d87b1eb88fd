package it.alo.mrmobile.dataclasses;

import java.util.List;

/**
 * A record of a list or calendar: its fields, the first being the key, and an optional colour.
 */
public class Record {
    private List<String> fields;
    private String backgroundColor;

    public List<String> getFields() {
        return fields;
    }
    public void setFields(List<String> fields) {
        this.fields = fields;
    }
    public String getBackgroundColor() {
        return backgroundColor;
    }
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
