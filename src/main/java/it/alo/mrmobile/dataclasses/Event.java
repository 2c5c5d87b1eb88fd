package it.alo.mrmobile.dataclasses;

/**
 * The event that started the app; Login checks its info for "true" after a login.
 */
public class Event {
    private String info = "";

    public String getInfo() {
        return info;
    }
}
