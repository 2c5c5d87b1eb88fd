/*
 * Sets up shared, application-wide state when the Android process starts. onCreate creates the
 * MRM_Globals instance, copies the device type into MRM_Globals.deviceType, stores the application
 * context and creates an empty Event. Other classes then read these through static fields. The
 * constant strings name the web service methods the app calls.
 */
package it.alo.mrmobile.application;

import android.app.Application;
import android.content.Context;

import it.alo.mrmobile.dataclasses.Event;
import it.alo.mrmobile.globals.Global;
import it.alo.mrmobile.mrmclasses.MRM_Globals;

public class AppDelegate extends Application {

	/**
	 * Holds the Application instance and is assigned in onCreate, so it is null until the process
	 * has started.
	 */
	static public Context context;
    public static final String errXmlParsingFail ="Mr Mobile sul server non sta funzionando correttamente!";
    public static final Double safeAwakeTime = 60.0;
    
    // Classes
    public static MRM_Globals mrmGlobals = null;
    
    public static Event event;
    
    // WebServices para ANDROID
    public static final String WSMethod_PingMoneyGate = "MG_Ping";
    public static final String WSMethod_LoginToMoneyGate = "MG_Login";
    public static final String WSMethod_CheckSessionTag = "MG_CheckTag";
    public static final String WSMethod_GetCalendarFromMoneyGate = "MG_GetCalendario";
    public static final String WSMethod_GetElencoFromMoneyGate = "MG_GetElenco";
    public static final String WSMethod_GetMapFromMoneyGate = "MG_GetMap";
    public static final String WSMethod_SendLogToMoneyGate = "MG_SaveLog";
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        mrmGlobals = new MRM_Globals();
        // Calendario compares this value with "IPHONE" to choose its compact header, so it must be
        // set before any calendar script is built.
        MRM_Globals.deviceType = Global.DEVICE_TYPE;
        context = this;
        event = new Event();
    }
    
    
}
