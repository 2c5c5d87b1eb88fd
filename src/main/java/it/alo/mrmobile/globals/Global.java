/*
 * Holds shared string constants and two mutable static fields. The scenario fragment writes
 * urlAction when a web page finishes loading and later passes it to the view controller. It also
 * casts mainActivity to MainActivity to refresh the action bar and switch views.
 */
package it.alo.mrmobile.globals;

import android.app.Activity;

/**
 * In questa classe vengono definite le costanti utilizzate nelle chiamate ai WebService del sistema
 */
public class Global {

    public final static String WSMethod_PingMoneyGate = "MG_Ping";
    public final static String WSMethod_LoginToMoneyGate = "MG_Login";
    public final static String WSMethod_GetCalendarFromMoneyGate = "MG_GetCalendario";
    public final static String WSMethod_GetElencoFromMoneyGate = "MG_GetElenco";
    public final static String WSMethod_GetMapFromMoneyGate = "MG_GetMap";
    public final static String WSMethod_SendLogToMoneyGate = "MG_SaveLog";
    public final static String WSMethod_CheckSessionTag = "MG_CheckTag";

    public final static String DEVICE_TYPE = "ANDROID";

    public final static String errXmlParsingFail = "Mr Mobile sul server non sta funzionando correttamente!";

    public final static Double safeAwakeTime = 60.0;

    /**
     * Starts empty. A finished page URL is stored here, and onCreateView of the scenario fragment
     * passes it to executeAction.
     */
    public static String urlAction = "";
    /**
     * Must hold a MainActivity before the scenario fragment resumes, because it is cast and called
     * there.
     */
    public static Activity mainActivity = null;

}
