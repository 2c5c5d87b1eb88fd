/*
 * Keeps the app's shared state, most of it in static fields: companies with their gateways,
 * smartcages with scenarios, menus and toolbars, resources, records, filter and order sections,
 * extra URL parameters, the calendar and saved login values. parser reads an XML string with DOM
 * and visits known tags in a fixed order. For each element it passes the attributes through
 * loadAttributes to setClasses, which creates an object and appends it to the matching list;
 * parser then fills text fields into that last appended object. writeLocalSettings and
 * writeGateways turn this state back into XML files that readSettings later feeds to parser. The
 * chosen company and gateway live in one "company|gateway" string, which
 * getCompanyGatewayKeySelected repairs and returns as "company$gateway" for the lookup methods.
 */
package it.alo.mrmobile.mrmclasses;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Calendario;
import it.alo.mrmobile.dataclasses.Command;
import it.alo.mrmobile.dataclasses.Company;
import it.alo.mrmobile.dataclasses.Event;
import it.alo.mrmobile.dataclasses.ExtraUrlParms;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.MenuElement;
import it.alo.mrmobile.dataclasses.MenuSection;
import it.alo.mrmobile.dataclasses.Record;
import it.alo.mrmobile.dataclasses.Resource;
import it.alo.mrmobile.dataclasses.Scenario;
import it.alo.mrmobile.dataclasses.ScenarioEditing;
import it.alo.mrmobile.dataclasses.Smartcage;
import it.alo.mrmobile.dataclasses.WrappedFunction;
import it.alo.mrmobile.slide.model.FiltersListModels;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MRM_Globals {

	/**
	 * Each anchor prefix is paired with the numeric id stored next to it in a WrappedFunction; the
	 * ids run from 1 to 13 and 9 is not used.
	 */
	public static final String ANCHOR_FUNC_ACTIVATE_SMARTCAGE = "#ACTIVATE_SMARTCAGE=";
	public static final int ANCHOR_FUNC_ACTIVATE_SMARTCAGE_ID = 1;
	public static final String ANCHOR_FUNC_ACTIVATE_SMARTCAGE_INTRO = "#ACTIVATE_SMARTCAGE_INTRO=";
	public static final int ANCHOR_FUNC_ACTIVATE_SMARTCAGE_INTRO_ID = 2;
	public static final String ANCHOR_FUNC_ACTIVATE_SCENARIO = "#ACTIVATE_SCENARIO=";
	public static final int ANCHOR_FUNC_ACTIVATE_SCENARIO_ID = 3;
	public static final String ANCHOR_FUNC_MODIFY_SCENARIO = "#MODIFY_SCENARIO=";
	public static final int ANCHOR_FUNC_MODIFY_SCENARIO_ID = 4;
	public static final String ANCHOR_FUNC_ACTIVATE_MAIN = "#ACTIVATE_MAIN=";
	public static final int ANCHOR_FUNC_ACTIVATE_MAIN_ID = 5;
	public static final String ANCHOR_FUNC_MAKE_CALL = "#MAKE_CALL=";
	public static final int ANCHOR_FUNC_MAKE_CALL_ID = 6;
	public static final String ANCHOR_FUNC_MAKE_IMMEDIATE_CALL = "#MAKE_IMMEDIATE_CALL=";
	public static final int ANCHOR_FUNC_MAKE_IMMEDIATE_CALL_ID = 7;
	public static final String ANCHOR_FUNC_SEND_EMAIL = "#SEND_EMAIL=";
	public static final int ANCHOR_FUNC_SEND_EMAIL_ID = 8;
	public static final String ANCHOR_FUNC_DRIVE_TO = "#DRIVE_TO=";
	public static final int ANCHOR_FUNC_DRIVE_TO_ID = 10;
	public static final String ANCHOR_FUNC_SCENARIO_TITLE = "#SCENARIO_TITLE=";
	public static final int ANCHOR_FUNC_SCENARIO_TITLE_ID = 11;
	public static final String ANCHOR_FUNC_SET_BADGE = "#SET_BADGE=";
	public static final int ANCHOR_FUNC_SET_BADGE_ID = 12;
	public static final String ANCHOR_FUNC_REFRESH_CALENDAR = "#REFRESH_CALENDAR=";
	public static final int ANCHOR_FUNC_REFRESH_CALENDAR_ID = 13;
	
	/**
	 * A static raw list shared by every instance; the constructor appends one WrappedFunction per
	 * anchor constant, and setWrappedFunctions can replace the whole list.
	 */
	public static List wrappedFunctions = new ArrayList();
	
	public List getWrappedFunctions() {
		return wrappedFunctions;
	}
	public void setWrappedFunctions(List wrappedFunctions) {
		MRM_Globals.wrappedFunctions = wrappedFunctions;
	}

	
	/**
	 * Appends the twelve anchor/id pairs to the static wrappedFunctions list. The list is not
	 * cleared first, so every new instance appends another twelve entries; with two instances the
	 * list holds 24.
	 */
	public MRM_Globals() {

		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_ACTIVATE_SMARTCAGE, MRM_Globals.ANCHOR_FUNC_ACTIVATE_SMARTCAGE_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_ACTIVATE_SMARTCAGE_INTRO, MRM_Globals.ANCHOR_FUNC_ACTIVATE_SMARTCAGE_INTRO_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_ACTIVATE_SCENARIO, MRM_Globals.ANCHOR_FUNC_ACTIVATE_SCENARIO_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_MODIFY_SCENARIO, MRM_Globals.ANCHOR_FUNC_MODIFY_SCENARIO_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_ACTIVATE_MAIN, MRM_Globals.ANCHOR_FUNC_ACTIVATE_MAIN_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_MAKE_CALL, MRM_Globals.ANCHOR_FUNC_MAKE_CALL_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_MAKE_IMMEDIATE_CALL, MRM_Globals.ANCHOR_FUNC_MAKE_IMMEDIATE_CALL_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_SEND_EMAIL, MRM_Globals.ANCHOR_FUNC_SEND_EMAIL_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_DRIVE_TO, MRM_Globals.ANCHOR_FUNC_DRIVE_TO_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_SCENARIO_TITLE, MRM_Globals.ANCHOR_FUNC_SCENARIO_TITLE_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_SET_BADGE, MRM_Globals.ANCHOR_FUNC_SET_BADGE_ID));
		wrappedFunctions.add(new WrappedFunction(MRM_Globals.ANCHOR_FUNC_REFRESH_CALENDAR, MRM_Globals.ANCHOR_FUNC_REFRESH_CALENDAR_ID));

	}

	/**
	 * Computed once, when the class loads, from the external storage directory, and it ends with a
	 * slash so a file name can be appended directly.
	 */
	public static final String RESOURCE_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/ManagerRevolution/myResource/";

	private static String xmlResult = "";
	public static ViewController viewController = null;

	public static String getLayout() {
		return layout;
	}

	public static String getXmlResult() {
		return MRM_Globals.xmlResult;
	}

	public static void setXmlResult(String xmlResult) {
		MRM_Globals.xmlResult = xmlResult;
	}

	public static List getFiltersOrders() {
		return MRM_Globals.filtersOrders;
	}

	public static String getTag() {
		return tag;
	}

	public static String getERRORE() {
		return ERRORE;
	}

	public void setERRORE(String eRRORE) {
		ERRORE = eRRORE;
	}

	public static String getFaultstring() {
		return faultstring;
	}

	public void setFaultstring(String faultstring) {
		MRM_Globals.faultstring = faultstring;
	}
	/**
	 * Static, so one setDebug call on any instance turns on the console dump in dumpGatewayList
	 * for the whole app.
	 */
	public static boolean debug = false;
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		MRM_Globals.debug = debug;
	}
	public boolean isDebug1() {
		return debug1;
	}
	public void setDebug1(boolean debug1) {
		this.debug1 = debug1;
	}
	/**
	 * The order matters: selectFirstGatewayOfFirstCompany falls back to the first company, and
	 * each lookup by name returns the first company whose name matches exactly. The "GW" branch of
	 * setClasses adds a company when its name is not yet present.
	 */
	private static List<Company> companies = new ArrayList<Company>();
	public List<Company> getCompanies() {
		return companies;
	}
	/**
	 * Takes a raw List, so nothing checks that the elements are Company objects; later code casts
	 * them through List<Company>.
	 */
	public void setCompanies(List companies) {
		MRM_Globals.companies = companies;
	}
	public static List smartcages = new ArrayList();
	public List getSmartcages() {
		return smartcages;
	}
	public void setSmartcages(List smartcages) {
		MRM_Globals.smartcages = smartcages;
	}
	public static List resources = new ArrayList();
	public List getResources() {
		return resources;
	}
	public void setResources(List resources) {
		MRM_Globals.resources = resources;
	}
	/**
	 * Rebuilt by the "records" branch of setClasses and extended by each "r"; parser then sets the
	 * fields of the record added last.
	 */
	private static List records = new ArrayList();
	public static List getRecords() {
		return records;
	}
	public void setRecords(List records) {
		MRM_Globals.records = records;
	}
	public static ExtraUrlParms extraUrlParms = new ExtraUrlParms();
	public ExtraUrlParms getExtraUrlParms() {
		return extraUrlParms;
	}
	public void setExtraUrlParms(ExtraUrlParms extraUrlParms) {
		MRM_Globals.extraUrlParms = extraUrlParms;
	}	
	public static Calendario calendar = new Calendario();
	public Calendario getCalendar() {
		return calendar;
	}
	public void setCalendar(Calendario calendar) {
		MRM_Globals.calendar = calendar;
	}
	/**
	 * setClasses sets this to null at the end of every call, so after any parse the getter can
	 * return null rather than a list.
	 */
	private static List currentStringValue = new ArrayList(); 
	public List getCurrentStringValue() {
		return currentStringValue;
	}
	public void setCurrentStringValue(List currentStringValue) {
		MRM_Globals.currentStringValue = currentStringValue;
	}
	/**
	 * This and the other non-static fields below belong to one instance, unlike the static state
	 * that all instances share.
	 */
	private boolean debug1 = false;
	private boolean inGateway = false;
	public boolean isInGateway() {
		return inGateway;
	}
	public void setInGateway(boolean inGateway) {
		this.inGateway = inGateway;
	}
	/**
	 * Name of the company whose gateways parser is filling; the "GWI" branch of setClasses appends
	 * new gateways to the company that has this name.
	 */
	private static String inGatewayName = "";
	public String getInGatewayName() {
		return inGatewayName;
	}
	public void setInGatewayName(String inGatewayName) {
		MRM_Globals.inGatewayName = inGatewayName;
	}
	private boolean inSmartcage = false;
	public boolean isInSmartcage() {
		return inSmartcage;
	}
	public void setInSmartcage(boolean inSmartcage) {
		this.inSmartcage = inSmartcage;
	}
	private boolean inScenario = false;
	public boolean isInScenario() {
		return inScenario;
	}
	public void setInScenario(boolean inScenario) {
		this.inScenario = inScenario;
	}
	private boolean inMenu = false;
	public boolean isInMenu() {
		return inMenu;
	}
	public void setInMenu(boolean inMenu) {
		this.inMenu = inMenu;
	}
	private boolean inToolbar = false;
	public boolean isInToolbar() {
		return inToolbar;
	}
	public void setInToolbar(boolean inToolbar) {
		this.inToolbar = inToolbar;
	}
	private boolean inResource = false;
	public boolean isInResource() {
		return inResource;
	}
	public void setInResource(boolean inResource) {
		this.inResource = inResource;
	}
	private boolean inRecords = false;
	public boolean isInRecords() {
		return inRecords;
	}
	public void setInRecords(boolean inRecords) {
		this.inRecords = inRecords;
	}
	private boolean inCalendar = false;
	public boolean isInCalendar() {
		return inCalendar;
	}
	public void setInCalendar(boolean inCalendar) {
		this.inCalendar = inCalendar;
	}
	private boolean inMap = false;
	public boolean isInMap() {
		return inMap;
	}
	public void setInMap(boolean inMap) {
		this.inMap = inMap;
	}	
	private boolean inUrlParms = false;
	public boolean isInUrlParms() {
		return inUrlParms;
	}
	public void setInUrlParms(boolean inUrlParms) {
		this.inUrlParms = inUrlParms;
	}
	public static ScenarioEditing getScenarioEditing() {
		return scenarioEditing;
	}
	public static boolean inScenarioEditing = false;
	public boolean isInScenarioEditing() {
		return inScenarioEditing;
	}
	public void setInScenarioEditing(boolean inScenarioEditing) {
		MRM_Globals.inScenarioEditing = inScenarioEditing;
	}
	/**
	 * Built by the "resource" branch of setClasses. parser then sets its URL, stores it in
	 * resources and sets it back to null, so between resources it may be null.
	 */
	private static Resource resourceToAdd = new Resource();
	public Resource getResourceToAdd() {
		return resourceToAdd;
	}
	public void setResourceToAdd(Resource resourceToAdd) {
		MRM_Globals.resourceToAdd = resourceToAdd;
	}
	private static String otpName = "";
	public String getOtpName() {
		return otpName;
	}
	public void setOtpName(String otpName) {
		MRM_Globals.otpName = otpName;
	}
	private static String otpAddress = "";
	public String getOtpAddress() {
		return otpAddress;
	}
	public void setOtpAddress(String otpAddress) {
		MRM_Globals.otpAddress = otpAddress;
	}
	private static String otpSiteKey = "";
	public String getOtpSiteKey() {
		return otpSiteKey;
	}
	public void setOtpSiteKey(String otpSiteKey) {
		MRM_Globals.otpSiteKey = otpSiteKey;
	}
	private String response_data = "";
	public String getResponse_data() {
		return response_data;
	}
	public void setResponse_data(String response_data) {
		this.response_data = response_data;
	}
	private boolean inResponse = false;
	public boolean isInResponse() {
		return inResponse;
	}
	public void setInResponse(boolean inResponse) {
		this.inResponse = inResponse;
	}
	/**
	 * Format is "companyName|gatewayKey". An empty string means nothing is chosen yet, "Name|"
	 * means a company with no gateway chosen, and "|" means there were no companies to choose
	 * from.
	 */
	private static String gatewayKeySelected = "";
	public String getGatewayKeySelected() {
		return gatewayKeySelected;
	}
	public void setGatewayKeySelected(String gatewayKeySelected) {
		MRM_Globals.gatewayKeySelected = gatewayKeySelected;
	}
	private boolean xmlSimul = false;
	public boolean isXmlSimul() {
		return xmlSimul;
	}
	public void setXmlSimul(boolean xmlSimul) {
		this.xmlSimul = xmlSimul;
	}
	/**
	 * Starts as true, but parser sets it from the savePassword element and turns it false when
	 * that element is missing.
	 */
	private static boolean savePassword = true;
	public boolean isSavePassword() {
		return savePassword;
	}
	public void setSavePassword(boolean savePassword) {
		MRM_Globals.savePassword = savePassword;
	}
	private static String savePasswordDate = "";
	public String getSavePasswordDate() {
		return savePasswordDate;
	}
	public void setSavePasswordDate(String savePasswordDate) {
		MRM_Globals.savePasswordDate = savePasswordDate;
	}
	private static String savedUsrName = "";
	public String getSavedUsrName() {
		return savedUsrName;
	}
	public void setSavedUsrName(String savedUsrName) {
		MRM_Globals.savedUsrName = savedUsrName;
	}
	private static String savedPin = "";
	public String getSavedPin() {
		return savedPin;
	}
	public void setSavedPin(String savedPin) {
		MRM_Globals.savedPin = savedPin;
	}
	private static String lastSmartcageCode = "";
	public String getLastSmartcageCode() {
		return lastSmartcageCode;
	}
	public void setLastSmartcageCode(String lastSmartcageCode) {
		MRM_Globals.lastSmartcageCode = lastSmartcageCode;
	}
	private String lastScenarioCode = "";
	public String getLastScenarioCode() {
		return lastScenarioCode;
	}
	public void setLastScenarioCode(String lastScenarioCode) {
		this.lastScenarioCode = lastScenarioCode;
	}
	private static boolean lastIsUserLogged = false;
	public boolean isLastIsUserLogged() {
		return lastIsUserLogged;
	}
	public void setLastIsUserLogged(boolean lastIsUserLogged) {
		MRM_Globals.lastIsUserLogged = lastIsUserLogged;
	}
	/**
	 * A Location under the passive provider whose latitude and longitude writeLocalSettings writes
	 * into the gpsPosition element.
	 */
	private Location gpsPosition = new Location(LocationManager.PASSIVE_PROVIDER);
	/**
	 * Replaced by parser only when a pingTimeout element exists; see the note at that step.
	 */
	private static double pingTimeout = 15;
	public double getPingTimeout() {
		return pingTimeout;
	}
	public void setPingTimeout(double pingTimeout) {
		MRM_Globals.pingTimeout = pingTimeout;
	}
	/**
	 * bgDarkDefault and bgLightDefault are static and are the starting background colours of each
	 * smartcage that setClasses builds, before any bgdark or bglight attribute overrides them.
	 */
	String fgLightDefault = "#ffffff";
	static String bgDarkDefault = "#333333";	
	String topBarItemsNormal = "#333333";
	String topBarColor = "#ffac8c";
	String topBarItemsSelected = "#ffffff";
	static String bgLightDefault = "#ffffff";
	public static ScenarioEditing scenarioEditing = new ScenarioEditing();
	private static Event event = null;
	
	/**
	 * Sets the key from the first company and its first gateway. With company "Acme" and gateways
	 * keyed "g1" and "g2" the key becomes "Acme|g1"; if Acme has no gateways it is "Acme|"; if
	 * there are no companies it is "|".
	 */
	public static void selectFirstGatewayOfFirstCompany(){
		Company company  = null;
		Gateway gateway = null;
		if (companies.size() > 0) {
			company = companies.get(0);
			if (company.getGateway().size() > 0) {
				gateway = company.getGateway().get(0);
				gatewayKeySelected = company.getName() + "|" + gateway.getKey();
			} else {
				gatewayKeySelected = company.getName() + "|";
			}
		} else {
			gatewayKeySelected = "|";
		}		
	}
	/**
	 * Uses getCompanyGatewayKeySelected, which may first rewrite gatewayKeySelected, and takes the
	 * part before '$' as the company name. Returns the first company with exactly that name, or
	 * null when none matches, including when the list is empty.
	 */
	public static Company getSelectedCompany() {
		String cgKey = getCompanyGatewayKeySelected();
		String selected[] = cgKey.split("\\$");
		Company foundCompany = null;
		if (companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				Company company = companies.get(i);
				if (company.getName().equals(selected[0])) {
					foundCompany = company;
					i = companies.size(); // EXIT FOR
				}
			}
		}
		return foundCompany;		
	}
	/**
	 * Repairs gatewayKeySelected and returns it in "company$gateway" form. Starting from "Acme|"
	 * with Acme holding gateways g1 and g2, the company is Acme and the gateway is empty, so g1 is
	 * chosen, the key becomes "Acme|g1" and "Acme$g1" is returned. "Acme|gX", where gX is not one
	 * of Acme's gateway keys, becomes "Acme|g1" too. With no companies the key stays "|" and the
	 * result is "$". Company names and gateway keys must not contain '|' or '$', since both act as
	 * separators.
	 */
	public static String getCompanyGatewayKeySelected(){
		if (gatewayKeySelected.isEmpty()) {
			selectFirstGatewayOfFirstCompany();
		}
		// String.split drops trailing empty parts, so "Acme|" gives the single part "Acme" and
		// takes the length-1 branch. "|" gives no parts at all, which leaves company empty.
		String selected[] = gatewayKeySelected.split("\\|");
		String company = "";
		String gateway = "";
		if (selected.length == 1) {
			company = selected[0];
		}else if (selected.length > 1){
			company = selected[0];
			gateway = selected[1];
		}
		// After a fallback selection the key may have changed, so it is split again below rather
		// than reusing the first split.
		if (company.isEmpty()) {
			selectFirstGatewayOfFirstCompany();
		}
		// get company and gateway selected
		String selectedNew[] = gatewayKeySelected.split("\\|");
		if (selectedNew.length == 1) {
			company = selectedNew[0];
		}else if (selectedNew.length > 1){
			company = selectedNew[0];
			gateway = selectedNew[1];			
		}
		if (!company.isEmpty() && gateway.isEmpty()) { // if gateway is empty select first gateway in company
			// If no company has this name, the key is left unchanged and the gateway part of the
			// result stays empty.
			Company selectedCompany = getCompanyByName(company);			
			if (selectedCompany != null) {
				if (selectedCompany.getGateway().size() > 0) {
					Gateway selectedGateway = selectedCompany.getGateway().get(0);
					gatewayKeySelected = selectedCompany.getName() + "|" + selectedGateway.getKey();
					gateway = selectedGateway.getKey();
				}
			}
		}
		if (!company.isEmpty() && !gateway.isEmpty()) { // if gateway is not in company select first gateway in company
			Company selectedCompany = getCompanyByName(company);
			boolean gatewayFound = false;
			if (selectedCompany != null) {
				if (selectedCompany.getGateway().size() > 0) {
					for (int i = 0; i < selectedCompany.getGateway().size(); i++) {
						Gateway selectedGateway =
							selectedCompany.getGateway().get(i);
						if (selectedGateway.getKey().equals(gateway)) {
							gatewayFound = true;
							i = selectedCompany.getGateway().size(); // EXIT FOR
						}
					}					
					if (!gatewayFound) { // get 1st gateway
						Gateway selectedGateway =
								selectedCompany.getGateway().get(0);					
						gatewayKeySelected = selectedCompany.getName() + "|" + selectedGateway.getKey();
						gateway = selectedGateway.getKey();
					}
				}
			}
		}
		// Callers split this on "\\$"; the gateway part may be empty, as in "Acme$".
		return company + "$" + gateway;
	}
	/**
	 * Linear search with exact, case-sensitive equals; the first match wins and null means no
	 * company has that name.
	 */
	public static Company getCompanyByName(String companyName) {
		Company foundCompany = null;
		if (companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				Company company = companies.get(i);
				if (company.getName().equals(companyName)) {
					foundCompany = company;
					i = companies.size(); // EXIT FOR
				}
			}
		}
		return foundCompany;
	}
	/**
	 * Matches the gateway key against the gateways of every company and ignores the company part.
	 * The -1 limit keeps a trailing empty part, so "Acme$" still gives two parts and selected[1]
	 * is "". Only the inner loop stops on a match, so if two companies hold the same key, the one
	 * later in the list is returned.
	 */
	public Gateway getSelectedGatewayNew() {
		String cgKey = getCompanyGatewayKeySelected();
		String selected[] = cgKey.split("\\$", -1);
		Gateway gateway = null;
		Gateway foundGateway = null;
		if (companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				Company company = companies.get(i);
				if (company.getGateway().size() > 0) {
					for (int j = 0; j < company.getGateway().size(); j++) {
						gateway = company.getGateway().get(j);
						if (gateway.getKey().equals(selected[1])) {
							foundGateway = gateway;
							j = company.getGateway().size(); // EXIT FOR
						}
					}
				}
			}			
		}
		return foundGateway;
	}	
	/**
	 * Looks only inside companies whose name equals the company part and returns the gateway whose
	 * key equals the gateway part, or null. This split has no -1 limit, unlike
	 * getSelectedGatewayNew.
	 */
	public Gateway getSelectedGateway() {
		String cgKey = getCompanyGatewayKeySelected();
		String selected[] = cgKey.split("\\$");
		Gateway gateway = null;
		Gateway foundGateway = null;
		if (companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				Company company = companies.get(i);
				if (company.getName().equals(selected[0])) {
					if (company.getGateway().size() > 0) {
						for (int j = 0; j < company.getGateway().size(); j++) {
							gateway = company.getGateway().get(j);
							if (gateway.getKey().equals(selected[1])) {
								foundGateway = gateway;
								j = company.getGateway().size(); // EXIT FOR
							}
						}
					}
				}
			}			
		}
		return foundGateway;
	}
	/**
	 * Leaves the gateway part empty; the next getCompanyGatewayKeySelected call fills in that
	 * company's first gateway.
	 */
	public void selectCompanyByName(String companyName) {
		gatewayKeySelected = companyName + "|";
	}
	/**
	 * The key is not checked against the company's gateways here. A key that the company lacks is
	 * replaced by its first gateway on the next getCompanyGatewayKeySelected call, and nothing
	 * changes when no company is selected.
	 */
	public void selectGatewayByKey(String gatewayKey) {
		Company company = getSelectedCompany();
		if (company != null) {
			gatewayKeySelected = company.getName() + "|" + gatewayKey;
		}
	}
	/**
	 * Builds preferences.xml as one string, using the same tag names that parser looks for, so
	 * readSettings can load it back. Text values pass through MRM_Utility.xml before they are
	 * inserted. Smartcages write their own XML through getXML. The extra URL parameters are added
	 * only when saveRealUrl is true. Returns whether writeSettingsFile succeeded.
	 */
	public boolean writeLocalSettings(boolean saveRealUrl){
		dumpGatewayList("writeLocalSettings");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xml += "<preferences>";
		xml += "<tag>" + MRM_Utility.xml(tag) + "</tag>";
		xml += "<mainTitle>" + MRM_Utility.xml(mainTitle) + "</mainTitle>";
		xml += "<mainURL>" + MRM_Utility.xml(mainURL) + "</mainURL>";
		xml += "<xmlSimul>" + ((xmlSimul) ? "true" : "false") + "</xmlSimul>";
		xml += "<savePassword>" + ((savePassword) ? "true" : "false") + "</savePassword>";
		xml += "<savePasswordDate>" + MRM_Utility.xml(savePasswordDate) + "</savePasswordDate>";
		xml += "<savedUsrName>" + MRM_Utility.xml(savedUsrName) + "</savedUsrName>";
		xml += "<savedPin>" + MRM_Utility.xml(savedPin) + "</savedPin>";
		xml += "<lastSmartcageCode>" + MRM_Utility.xml(lastSmartcageCode) + "</lastSmartcageCode>";
		xml += "<lastScenarioCode>" + MRM_Utility.xml(lastScenarioCode) + "</lastScenarioCode>";
		xml += "<lastIsUserLogged>" + ((lastIsUserLogged) ? "true" : "false") + "</lastIsUserLogged>";
		xml += "<otpURL>" + MRM_Utility.xml(otpUrl) + "</otpURL>";
		xml += "<gpsPosition latitude=\"" + gpsPosition.getLatitude() + "\" longitude=\"" + gpsPosition.getLongitude() + "\"></gpsPosition>";
		xml += scenarioEditing.getXML();
		// RESOURCES
		xml += "<resources>";
		if (resources.size() > 0) {
			for (int i = 0; i < resources.size(); i++) {
				Resource rc = (Resource)resources.get(i);
				// Resources not yet downloaded are left out of the file.
				if (rc.isDownloaded()) {
					xml += "<resource";
					xml += " version=\"" + String.valueOf(rc.getVersion()) + "\"";
					xml += " res=\"" + String.valueOf(rc.getRes()) + "\"";
					xml += " downloaded=\"" + ((rc.isDownloaded()) ? "true" : "false") + "\"";
					xml += ">" + MRM_Utility.xml(rc.getUrl()) + "</resource>";				
				}
			}			
		}
		xml += "</resources>";
		// SMARTCAGES
		xml += "<smartcages>";
		if (smartcages.size() > 0) {
			for (int i = 0; i < smartcages.size(); i++) {
				Smartcage sc =(Smartcage)smartcages.get(i);
				xml += sc.getXML();
			}
		}
		xml += "</smartcages>";
		if (saveRealUrl) {
			xml += extraUrlParms.getXml();
		}
		xml += "</preferences>";
		return writeSettingsFile(xml);
	}
	/**
	 * Prints only when the static debug flag is set; where names the caller in the banner.
	 */
	public void dumpGatewayList(String where){
		if (debug) {
			System.out.println("===========================================================");
			System.out.println("===================" + where + "==================");
			System.out.println("===========================================================");
			System.out.println("gatewayKeySelected: " + gatewayKeySelected);
			if (companies.size() > 0) {
				for (int i = 0; i < companies.size(); i++) {
					Company c = companies.get(i);
					System.out.println("company.name: " + c.getName());
					if (c.getGateway().size() > 0) {
						for (int j = 0; j < c.getGateway().size(); j++) {
							Gateway gw = c.getGateway().get(j);
							System.out.println("    gw.key: " + gw.getKey());
							System.out.println("    gw.name: " + gw.getName());
							System.out.println("    gw.address: " + gw.getAddress());
						}
					}
				}				
			} else {
				System.out.println("ERROR!! NO GATEWAYS!!");
			}
			System.out.println("===========================================================");
			System.out.println("===========================================================");
			System.out.println("===========================================================");
		}
	}
	/**
	 * Writes gateways.xml with the selected key and one GW element per company, holding one GWI
	 * per gateway with KEY, ETI, URL, SKEY, URI and SERVICE children. These are the tags that
	 * parser reads back into Company and Gateway objects. Returns the result of writeGatewayFile.
	 */
	public Boolean writeGateways(){
		Boolean written = false;
		String xml = "";
		dumpGatewayList("writeGateways");
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xml += "<gatewaySettings>\n";
		xml += "<gatewayKeySelected>" + MRM_Utility.xml(gatewayKeySelected) + "</gatewayKeySelected>\n";
		xml += "<gateways>\n";
		if (companies.size() > 0) {
			for (int i = 0; i < companies.size(); i++) {
				Company c = companies.get(i);
				xml += "<GW company=\"" + MRM_Utility.xml(c.getName()) + "\">\n";
				if (c.getGateway().size() > 0) {					
					for (int j = 0; j < c.getGateway().size(); j++) {
						Gateway gw = c.getGateway().get(j);
						xml += "<GWI>\n";
						xml += "<KEY>" + MRM_Utility.xml(gw.getKey()) + "</KEY>\n";
						xml += "<ETI>" + MRM_Utility.xml(gw.getName()) + "</ETI>\n";
						xml += "<URL>" + MRM_Utility.xml(gw.getAddress()) + "</URL>\n";
						xml += "<SKEY>" + MRM_Utility.xml(gw.getSiteKey()) + "</SKEY>\n";
						xml += "<URI>" + MRM_Utility.xml(gw.getUri()) + "</URI>\n";
						xml += "<SERVICE>" + MRM_Utility.xml(gw.getService()) + "</SERVICE>\n";
						xml += "</GWI>\n";
					}
				}
				xml += "</GW>\n";
			}
		}
		xml += "</gateways>\n";
		xml += "</gatewaySettings>\n";
		written = writeGatewayFile("gateways.xml", xml);
		return written;
	}	
	/**
	 * Reads line by line with the platform default charset and appends "\n" after every line, so
	 * the result always ends with a newline even when the input does not.
	 */
	private String convertStreamToString(InputStream is)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Throws if the file is missing or unreadable; readSettings relies on that exception to stop.
	 */
	private String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		fin.close();
		return ret;
	}
	/**
	 * Loads gateways.xml from external Documents only when it exists and no gateway key is
	 * selected yet, then always tries preferences.xml from the app's files directory. Both reads
	 * share one try block, so a failure while reading the gateway file also skips the preferences,
	 * and any error is dropped silently.
	 */
	public void readSettings(){
		String gatewayFilePath = 
				Environment.getExternalStorageDirectory() + "/Documents/gateways.xml";
		String settingsFilePath = 
				AppDelegate.context.getFilesDir() + "/preferences.xml";
		
		File checkFileUrl = new File(gatewayFilePath);
		try {
			if (checkFileUrl.exists() && (getGatewayKeySelected() == null || getGatewayKeySelected().isEmpty())) {
				String sx = getStringFromFile(gatewayFilePath);
				parser(sx);				
			}
			String sx = getStringFromFile(settingsFilePath);
			parser(sx);

		} catch (Exception e) {
			
		}

	}
	/**
	 * Overwrites Documents/fileName on external storage. mkdir creates only the last missing
	 * directory level, so this works only when the storage root already exists. Returns true only
	 * when the write and close finish without an exception, which is otherwise printed.
	 */
	private boolean writeGatewayFile(String fileName, String str){
		boolean result = false;
		String dir = Environment.getExternalStorageDirectory()
				+ "/Documents/";
		String path = dir + fileName;
		try {
			File f = new File(path);
			if (!f.exists()) {
				File checkFileUrl = f.getParentFile();
				checkFileUrl.mkdir();
			}
			OutputStream writer = new BufferedOutputStream(
					new FileOutputStream(path, false));
			writer.write(str.getBytes());
			writer.flush();
			writer.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same write sequence as writeGatewayFile, but always to preferences.xml inside the app's
	 * files directory; returns false when any step throws.
	 */
	public boolean writeSettingsFile(String str) {	
		String fileName = "preferences.xml";
		boolean result = false;
		String dir = AppDelegate.context.getFilesDir()
				+ "/";
		String path = dir + fileName;
		try {
			File f = new File(path);
			if (!f.exists()) {
				File checkFileUrl = f.getParentFile();
				checkFileUrl.mkdir();
			}
			OutputStream writer = new BufferedOutputStream(
					new FileOutputStream(path, false));
			writer.write(str.getBytes());
			writer.flush();
			writer.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Creates Documents/resource/ on external storage if it is missing and returns the path with a
	 * trailing slash, whether or not mkdir succeeded.
	 */
	public String getSetResourceFolder() {
		String result = Environment.getExternalStorageDirectory()
				+ "/Documents/resource/";
		File f = new File(result);
		if (!f.exists()) {
			f.mkdir();
		}
		return result;
	}
	/**
	 * Returns the first smartcage whose code equals code, or null; a smartcage with a null code
	 * would throw at the equals call.
	 */
	public static Smartcage getSmartcageByCode(String code) {
		Smartcage result = null;
		if (smartcages.size() > 0) {
			for (int i = 0; i < smartcages.size(); i++) {
				Smartcage scx = (Smartcage) smartcages.get(i);
				if (scx.getCode().equals(code)) {
					result = scx;
					i = smartcages.size(); // exit for
				}
			}
		}
		return result;
	}

	/*
	 * *****************************************************************************
	 */
	// FLASHUNG FUNCTION
	/*
	 * *****************************************************************************
	 */
	private static void setClasses(String inElement) {
		// Same as the two-argument form with an empty attribute map, for elements such as "GWI"
		// that need no attributes.
		setClasses(inElement, new HashMap<String,Object>());
	}
	/**
	 * Dispatches on the element name. Each branch either resets a list or appends a new object
	 * built from attribute values that are all strings. parser then completes the object appended
	 * last from child text, so each call must come right before parser fills that object.
	 */
	public static void setClasses(String inElement, HashMap<String,Object> attribs){
		// With no company attribute the name comes from the selected company, or "Device" when
		// there is none. In that case no company is created, so a "Device" context that matches no
		// company makes the following "GWI" calls add nothing.
		if (inElement.equals("GW")){
			String company = null;
			if (attribs != null ){
				company =  (String) attribs.get("company");
			}
			if (company  == null) {
				Company currentCompany = getSelectedCompany();				
				if (currentCompany != null) {
					company = currentCompany.getName();
				} else {
					company = "Device";
				}
				inGatewayName = company + "|";
			} else {
				// A company attribute that names an unknown company adds a new Company, so the
				// following gateways have a list to join.
				Company cmp = getCompanyByName(company);
				if (cmp == null) {
					Company newCompany = new Company();
					newCompany.setName(company);
					companies.add(newCompany);
				}
			}			
			// Both paths end with the bare company name as context, and that company's gateway
			// list is replaced by an empty one. Parsing a GW again therefore replaces the
			// company's gateways instead of appending to them.
			inGatewayName = company;			
			Company someCompany = getCompanyByName(inGatewayName);
			if (someCompany != null) {
				 someCompany.setGateway(new ArrayList());
			}
		} else if (inElement.equals("GWI")) {
			Company someCompany = getCompanyByName(inGatewayName);
			if (someCompany	!= null) {
				Gateway gw = new Gateway();
				someCompany.getGateway().add(gw);
			}
		} else if (inElement.equals("smartcages")) {
			smartcages = new ArrayList();
		} else if (inElement.equals("smartcage")) {
			if (attribs != null) {
				Smartcage sc = new Smartcage();
				sc.setBgdark(MRM_Globals.bgDarkDefault);
				sc.setBglight(MRM_Globals.bgLightDefault);
				String code = (String) attribs.get("code");
				if (code != null) {
					sc.setCode(code);
				}
				String intro = (String) attribs.get("intro");
				if (intro != null) {
					sc.setIntro(intro);
				}
				String home = (String) attribs.get("home");
				if (home != null) {
					sc.setHome(home);
				}
				String _icon = (String) attribs.get("icon");
				if (_icon != null) {
					sc.setIcon(_icon);
				}
				String bgdark = (String) attribs.get("bgdark");
				if (bgdark != null) {
					sc.setBgdark(bgdark);
				}
				String bglight = (String) attribs.get("bglight");
				if (bglight != null) {
					sc.setBglight(bglight);
				}
				smartcages.add(sc);
			}
		} else if (inElement.equals("scenario")) {
			Scenario scenario = new Scenario();
			scenario.setCode((String) attribs.get("code"));
			String _type = (String) attribs.get("type");
			if (_type.equals("web")) {
				scenario.setType(Scenario.ScenarioType.web);
			} else if (_type.equals("list")) {
				scenario.setType(Scenario.ScenarioType.list);
			} else if (_type.equals("calendar")) {
				scenario.setType(Scenario.ScenarioType.calendar);
			} else if (_type.equals("map")) {
				scenario.setType(Scenario.ScenarioType.map);
			}
			String action = (String) attribs.get("action");
			if (action != null) {
				scenario.setAction(action);
			}
			String actionPK = (String) attribs.get("actionPK");
			if (actionPK != null) {
				scenario.setActionPK(actionPK);
			}
			Smartcage sc = (Smartcage) smartcages.get(smartcages.size() - 1);
			sc.addScenario(scenario);
		} else if (inElement.equals("menu")) {
			if (attribs != null) {
				String _action = (String) attribs.get("action");
				String _icon = (String) attribs.get("icon");
				String _bg = (String) attribs.get("bg");
				String _id = (String) attribs.get("id");
				if (_action != null) {
					MenuElement me = new MenuElement();
					me.setCommand(new Command(Command.Commands.Function, _action));
					if (_icon != null) {
						me.setIcon(_icon);
					}
					if (_bg != null) {
						me.setBg(_bg);
					}
					if (_id != null) {
						me.setId(_id);
					}
					Smartcage sc = (Smartcage) smartcages.get(smartcages.size() - 1);
					sc.addMenuLastScenario(me);
				}
			}
		} else if (inElement.equals("toolbar")) {
			if (attribs != null) {
				String _action = (String) attribs.get("action");
				String _id = (String) attribs.get("id");
				if (_action != null) {
					MenuElement me = new MenuElement();
					me.setCommand(new Command(Command.Commands.Function, _action));
					String _badge = (String) attribs.get("badge"); 
					if (_badge != null) {
						me.setBadge(_badge);
					}
					String _icon = (String) attribs.get("icon"); 
					if (_icon != null) {
						me.setIcon(_icon);
					}
					if (_id != null) {
						me.setId(_id);
					}
					Smartcage sc = (Smartcage) smartcages.get(smartcages.size() - 1);
					sc.addToolbarLastScenario(me);
				}
			}
		} else if (inElement.equals("resource")) {
			if (attribs != null) {
				String _version = (String) attribs.get("version");
				String _downloaded = (String) attribs.get("downloaded");
				if (_downloaded == null) {
					_downloaded = "false";
				}
				String _res = (String) attribs.get("res");
				if (_version != null) {
					resourceToAdd = new Resource();
						resourceToAdd.setVersion(Double
								.parseDouble(_version));
						if (_res != null) {
							resourceToAdd.setRes(Integer.parseInt(_res));
						}
						if (_downloaded.equals("true")) {
							resourceToAdd.setDownloaded(true);
						} else {
							resourceToAdd.setDownloaded(false);
						}
				}
			}
		} else if (inElement.equals("records")) {
			records = new ArrayList();
		} else if (inElement.equals("r")) {
			Record rc = new Record();
			if (attribs != null) {
				String bg = (String) attribs.get("bg"); 
				if (bg != null) {
					rc.setBackgroundColor(bg);
				}
			}
			records.add(rc);
		} else if (inElement.equals("filters")) {
			MenuSection filter = new MenuSection();
			filter.setType(MenuSection.MenuType.mainFilter);
			String label = (String) attribs.get("label");
			if (label != null){
				filter.setName(label);
			}
			String field = (String) attribs.get("field");
			if (field != null) {
				filter.setField(field);
			}
			filtersOrders.add(filter);
		} else if (inElement.equals("filter")) {
			MenuSection filter = new MenuSection();
			filter.setType(MenuSection.MenuType.filter);
			String id = (String) attribs.get("id");
			if (id != null) {
				filter.setId(id);
			}
			String label = (String) attribs.get("label");
			if (label != null){
				filter.setName(label);
			}			
			String field = (String) attribs.get("field");
			if (field != null) {
				filter.setField(field);
			}
			String multiSel = (String) attribs.get("multiSel");
			if (multiSel != null) {
				filter.setMultiSel((multiSel.equals("true") ? true : false));
			}
			String hideLabel = (String) attribs.get("hideLabael");
			if (hideLabel != null) {
				filter.setHideLabel((hideLabel.equals("true") ? true : false));
			}
			filtersOrders.add(filter);			
		} else if (inElement.equals("order")) {
			MenuSection order = new MenuSection();
			order.setType(MenuSection.MenuType.order);
			String label = (String) attribs.get("label");
			if (label != null){
				order.setName(label);
			}			
			String field = (String) attribs.get("field");
			if (field != null) {
				order.setField(field);
			}
			filtersOrders.add(order);						
		} else if (inElement.equals("option")) {
			MenuElement selection = new MenuElement();
			String code = (String) attribs.get("code");
			if (code != null) {
				selection.setParm(code);
			}
			String selected = (String) attribs.get("selected");
			if (selected != null) {
				selection.setSelected(selected.equals("true") ? true : false);
			}
			String count = (String) attribs.get("count");
			if (count != null) {
				selection.setBadge(count);
			}
			MenuSection filter = (MenuSection) filtersOrders.get(filtersOrders.size() - 1);
			filter.addMenu(selection);
		} else if (inElement.equals("urlParms")) {
			extraUrlParms.clear();
		} else if (inElement.equals("urlParm")) {
			ExtraUrlParms parm = new ExtraUrlParms();
			String name = (String) attribs.get("name");
			if (name != null) {
				parm.setName(name);
			}
			String code = (String) attribs.get("code");
			if (code != null) {
				parm.setCode(code);
			}
			// "true".equals is null-safe, so a missing isAFilter or isAOrder attribute gives
			// false.
			parm.setAFilter("true".equals(attribs.get("isAFilter")));
			parm.setAOrder("true".equals(attribs.get("isAOrder")));
			extraUrlParms.getParms().add(parm);
		} else if (inElement.equals("calendar")) {
			Calendario c = calendar;
			String startOn = (String) attribs.get("startOn");
			if (startOn != null) {
				c.setStartOn(startOn);
			}
			String viewType = (String) attribs.get("viewType");
			if (viewType != null) {
				c.setViewType(viewType);
			}
			String minDate = (String) attribs.get("minDate");
			if (minDate != null) {
				c.setMinDate(minDate);
			}
			String maxDate = (String) attribs.get("maxDate");
			if (maxDate != null) {
				c.setMaxDate(maxDate);
			}
		} else if (inElement.equals("gpsPosition")) {
			String latitude = (String) attribs.get("latitude");
			if (latitude != null) {
				String longitude = (String) attribs.get("longitudine");
			}			
		} else if (inElement.equals("badge")) {
			String potentialEventId = (String) attribs.get("id");
			if (potentialEventId == null) {
				potentialEventId = "";
			}
			String potentialEventValue = (String) attribs.get("value");
			if (potentialEventValue == null) {
				potentialEventValue = "";
			}
			if (!potentialEventId.isEmpty() && !potentialEventValue.isEmpty()) {
				if (event != null) {
				}
			}			
		}
		// Done after every branch, including names that match no branch.
		currentStringValue = null;
	}
	/**
	 * Appends DEVICE and tag as they are, then any extra parameters. With deviceType "NONE", tag
	 * "T" and no extras, "list" becomes "list?DEVICE=NONE&tag=T" and "list?a=1" becomes
	 * "list?a=1&DEVICE=NONE&tag=T". The final URL is logged at error level under "URL_HOME".
	 */
	public static String getUrl(String url) {
		if (url.contains("?")) {
			url += "&DEVICE="+deviceType;
		} else {
			url += "?DEVICE="+deviceType;
		}
		url += "&tag="+tag;
		
		String parms = extraUrlParms.getUrlParameters();
		if (parms != null) {
			if (!parms.isEmpty()) {
				url += "&" + parms;
			}
		}
		Log.e("URL_HOME", url);
		return url;
	}
	/**
	 * Rewrites "<!tp>" to "<otp>" before parsing, then reads otpAddress, otpName and otpSiteKey
	 * from the first otp element. Without an otp element the element is null and getString yields
	 * "", so a Gateway with empty fields comes back; null is returned only when an exception
	 * occurs, such as a parse failure.
	 */
	public static Gateway getOtpGateway(String xmlWs){
		try {
			if (xmlWs.contains("<!tp>")) {
				xmlWs = xmlWs.replace("<!tp>", "<otp>");
			}
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlWs.getBytes("UTF-8"));
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();		
			NodeList lstNodes = doc.getElementsByTagName("otp");
			Node node = lstNodes.item(0);
			Element el = (Element)node;		
			Gateway gateway = new Gateway();
			gateway.setAddress(getString(el, "otpAddress"));
			gateway.setName(getString(el, "otpName"));
			gateway.setSiteKey(getString(el, "otpSiteKey"));
			return gateway;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Returns the whole text of the first data element; "" when there is none or the XML cannot be
	 * parsed.
	 */
	public static String getWsUrl(String xmlWs){
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlWs.getBytes("UTF-8"));
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			NodeList lstNodes = doc.getElementsByTagName("data");
			Node node = lstNodes.item(0);
			Element el = (Element)node;
			return getString(el);
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * True only when the string parses and its first data element has non-empty text, the same
	 * value getWsUrl would return.
	 */
	public static boolean validateXmlWs(String xmlWs){
		boolean result = false;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlWs.getBytes("UTF-8"));
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			NodeList lstNodes = doc.getElementsByTagName("data");
			Node node = lstNodes.item(0);
			Element el = (Element)node;
			String url = getString(el);
			if (url != null && !url.isEmpty()) {
				result =  true;
			}
		} catch (Exception e) {

		}
		return result;
	}
	/**
	 * Goes through gateways, smartcages, resources, records, URL parameters, scenario editing, the
	 * login and scalar values, then filters and orders, in that order. The scalar part reassigns
	 * many statics on every call, even from an empty element. Any exception stops the parse at
	 * that point and leaves the state partly updated.
	 */
	public static void parser(String xmlWs) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					xmlWs.getBytes("UTF-8"));
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			doc.getDocumentElement().normalize();
			// RICERCA GATEWAY
			NodeList lstNodes = doc.getElementsByTagName("gatewayKeySelected");
			Node node = lstNodes.item(0);
			if (node != null) {
				gatewayKeySelected = getString((Element)node);						
			}
			// The first GW sets the company context; node then marks which GW that context came
			// from.
			lstNodes = doc.getElementsByTagName("GW");
			node = lstNodes.item(0);
			if (node != null) {
				loadAttributes("GW", node.getAttributes());
			}
			lstNodes = doc.getElementsByTagName("GWI");
			if (lstNodes != null) {
				for (int i = 0; i < lstNodes.getLength(); i++) {
					// The parent check means GW attributes are loaded again only when the gateways
					// move to a different parent. The first GW already loaded above is not reset a
					// second time, and a GW with no GWI children is seen only when it is the first
					// one.
					if (lstNodes.item(i).getParentNode() != node) { // GWI di un'altra azienda
						node = lstNodes.item(i).getParentNode();
						loadAttributes("GW", node.getAttributes());
					}
					// The empty Gateway appended here is the one filled below through get(size -
					// 1).
					setClasses("GWI");
					Node nNodeGW = lstNodes.item(i);
					if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
						Element eElementGW = (Element) nNodeGW;
						Company someCompany = getCompanyByName(inGatewayName);
						if (someCompany != null) {
							Gateway gw = someCompany.getGateway().get(someCompany.getGateway().size() - 1);
							gw.setAddress(getString(eElementGW, "URL"));
							gw.setSiteKey(getString(eElementGW, "SKEY"));
							gw.setUri(getString(eElementGW, "URI"));
							gw.setName(getString(eElementGW, "ETI"));
							gw.setKey(getString(eElementGW, "KEY"));
							// An empty SERVICE keeps the service value the new Gateway started
							// with.
							if (!getString(eElementGW, "SERVICE").isEmpty()) {
								gw.setService(getString(eElementGW, "SERVICE"));
							}
							someCompany.getGateway().remove(someCompany.getGateway().size() - 1);
							someCompany.getGateway().add(gw);
						}
					}
				}
			}
			// LOAD SMARTCAGES
			lstNodes = doc.getElementsByTagName("smartcages");
			node = lstNodes.item(0);
			if (node != null) {
				loadAttributes("smartcages", node.getAttributes());
			}
			// loadAttributes appends the smartcage before the element check, and the title and
			// lastScenarioListCode are then written to that last entry.
			lstNodes = doc.getElementsByTagName("smartcage");
			if (lstNodes != null) {
				for (int i = 0; i < lstNodes.getLength(); i++) {
					Node nNodeGW = lstNodes.item(i);
					loadAttributes("smartcage", nNodeGW.getAttributes());					
					if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
						Element eElementSC = (Element) nNodeGW;						
						// SMARTCAGE
						Smartcage sc = (Smartcage) smartcages.get(smartcages.size() - 1);
						sc.setTitle(getString(eElementSC,"title"));
						sc.setLastScenarioListCode(getString(eElementSC, "lastScenarioListCode"));
						// getElementsByTagName searches every depth below the smartcage, and each
						// scenario is added and then fetched as the last one.
						NodeList scenarioNodeList = eElementSC.getElementsByTagName("scenario");
						for (int ss = 0; ss < scenarioNodeList.getLength(); ss++) {
							Node scNode = scenarioNodeList.item(ss);
							loadAttributes("scenario", scNode.getAttributes());
							if (scNode.getNodeType() == Node.ELEMENT_NODE) {
								Element eElementSCS = (Element) scNode;
								Scenario s = sc.getScenario(sc.scenarioSize() - 1);
								s.setTitle(getString(eElementSCS, "title"));
								s.setUrl(getString(eElementSCS, "url"));
								// Any casing of "true" turns the flag on; a missing element gives
								// "" and false.
								s.setIgnoreFilterOrderSelectionFromXml(getString(eElementSCS, 
										"ignoreFilterOrderSelectionFromXml").equalsIgnoreCase("true") ? true : false);
								// LOAD MENUS
								NodeList menuNodeList = eElementSCS.getElementsByTagName("menu");
								for (int mn = 0; mn < menuNodeList.getLength(); mn++) {
									Element eElementSCMN = (Element) menuNodeList.item(mn);
									loadAttributes("menu",  eElementSCMN.getAttributes());
									
									MenuElement mm = (MenuElement) s.getMenus().get(s.getMenus().size() - 1);
									mm.setName(getString(eElementSCMN, "title"));
									s.removeLastMenu();
									s.addMenu(mm);									
								}
								// LOAD TOOLBARS
								NodeList toolbarNodeList = eElementSCS.getElementsByTagName("toolbar");
								for (int mn = 0; mn < toolbarNodeList.getLength(); mn++) {
									Element eElementSCMN = (Element) toolbarNodeList.item(mn);
									loadAttributes("toolbar",  eElementSCMN.getAttributes());
									
									MenuElement tt = s.getToolbars().get(s.getToolbars().size() - 1);
									// Unlike menus, a toolbar's name is its whole text content,
									// not a title child.
									tt.setName(getString(eElementSCMN));
									s.removeLastToolbar();
									s.addToolbar(tt);									
								}
							}
						}	
					}
				}				
			}
			// LOAD RESOURCES
			lstNodes = doc.getElementsByTagName("resource");
			if (lstNodes != null) {
				boolean exists = false;
				for (int i = 0; i < lstNodes.getLength(); i++) {
					Node nNodeGW = lstNodes.item(i);
					if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
						Element eElementGW = (Element) nNodeGW;
						loadAttributes("resource", nNodeGW.getAttributes());
						if (resourceToAdd != null) {
							String url = getString(eElementGW);
							resourceToAdd.setUrl(url);
							if (!resourceToAdd.getUrl().contains("@2x")) {
								exists = false;
								if (resources.size() > 0) {
									for (int j = 0; j < resources.size(); j++) {
										Resource resourceX = (Resource) resources.get(j);
										if (resourceX.getUrl().equals(resourceToAdd.getUrl())) {
											if (resourceToAdd.getVersion() > resourceX.getVersion()) {
												resourceToAdd.setDownloaded(false);
												resourcesToDelete.add(j);
												// Appending goes to the end, so the queued index j
												// still points at the old entry when cleanResource
												// runs.
												resources.add(resourceToAdd);
											}
											exists = true;
											break; // for
										}
									}
								}
								if (!exists) {
									resources.add(resourceToAdd);
								}
								// Cleared after every stored resource, so a later resource element
								// without a version attribute leaves it null and the check above
								// skips it.
								resourceToAdd = null;
								cleanResource();
							}
						}
					}
				}
			}
			// LOAD RECORDS
			lstNodes = doc.getElementsByTagName("records");
			node = lstNodes.item(0);
			if (node != null) {
				loadAttributes("records", node.getAttributes());	
			}
			// When no records element exists, node is null and these four values become "",
			// replacing the layout default.
			layout = getString((Element)node, "layout");
			totlabel = getString((Element)node, "totlabel");
			totr = getString((Element)node, "totr");
			tots = getString((Element)node, "tots");
			// LOAD RECORDS
			lstNodes = doc.getElementsByTagName("r");
			// Each r's text is split on '|' into its fields: "a|b|c" gives three fields, and split
			// drops trailing empty ones, so "a|b|" gives two.
			for (int i = 0; i < lstNodes.getLength(); i++) {
				Node nNodeGW = lstNodes.item(i);
				if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
					loadAttributes("r", nNodeGW.getAttributes());
					Record rc = (Record) records.get(records.size()-1);
					rc.setFields(Arrays.asList(getString((Element)nNodeGW).split("\\|")));
				}
			}			
			node = doc.getElementsByTagName("urlParms").item(0);
			if (node != null) {
				loadAttributes("urlParms", node.getAttributes());
			}
			lstNodes = doc.getElementsByTagName("urlParm");
			for (int i = 0; i < lstNodes.getLength(); i++) {
				Node nNodeGW = doc.getElementsByTagName("urlParm").item(i);
				if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
					loadAttributes("urlParm", nNodeGW.getAttributes());
					Element eElement = (Element) nNodeGW;
					ExtraUrlParms  extraParm =
							(ExtraUrlParms) extraUrlParms.getParms().get(extraUrlParms.getParms().size() - 1);
					extraParm.setValue(getString(eElement));
					// The value is set on the parameter that setClasses just appended, which is
					// also recorded as the last parameter.
					extraUrlParms.setLastParm(extraParm);
				}
			}
			// load ScenarioEditing
			lstNodes = doc.getElementsByTagName("scenarioEditing");
			node = lstNodes.item(0);
			if (node != null) {
				loadAttributes("scenarioEditing", node.getAttributes());				
			}
			lstNodes = doc.getElementsByTagName("scenarioInEditingMode");
			node = lstNodes.item(0);
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
				// getString searches below the found element, so this reads a nested element of
				// the same name; without one the value is "" and the flag becomes false.
				String nodeValue = getString((Element)node, "scenarioInEditingMode");
				scenarioEditing.setScenarioInEditingMode((nodeValue.equals("true") ? true : false));
			}
			lstNodes = doc.getElementsByTagName("javascriptToLaunchOnSaveModify");
			node = lstNodes.item(0);
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeValue = getString((Element)node, "javascriptToLaunchOnSaveModify");
				scenarioEditing.setJavascriptToLaunchOnSaveModify(nodeValue);
			}
			lstNodes = doc.getElementsByTagName("scenarioCodeOnSaveCancel");
			node = lstNodes.item(0);
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeValue = getString((Element)node, "scenarioCodeOnSaveCancel");
				scenarioEditing.setScenarioCodeOnSaveCancel(nodeValue);
			}			
			
			// TIME and BUILD come from LOGIN's children, and both are "" when LOGIN is absent.
			Element el = (Element) doc.getElementsByTagName("LOGIN").item(0);
			TIME = getString(el, "TIME");
			BUILD = getString(el, "BUILD");
			Element e = (Element) doc.getElementsByTagName("ERRORE").item(0);
			ERRORE = getString(e);
			if (!getString(el, "gatewayKeySelected").isEmpty()){
				gatewayKeySelected = getString(el, "gatewayKeySelected");
			}
			// mainURL is taken from LOGIN only while it is still empty, so the first non-empty
			// value is kept for the rest of the app's run.
			if (!getString(el, "mainURL").equals("") && mainURL.equals("")) {
				mainURL = getString(el, "mainURL");
			}
			Element mt = (Element) doc.getElementsByTagName("mainTitle").item(0);
			mainTitle = getString(mt);
			Element ta = (Element) doc.getElementsByTagName("tag").item(0);
			// tag changes only for non-empty text, while mainTitle above and the values below are
			// overwritten even with "".
			if (!getString(ta).equals("")) {
				tag = getString(ta);
			}
			Element fs = (Element) doc.getElementsByTagName("faultstring").item(0);
			faultstring = getString(fs);
			Element sp = (Element) doc.getElementsByTagName("savePassword").item(0);
			savePassword = getString(sp).equals("true") ? true : false;
			Element spd = (Element) doc.getElementsByTagName("savePasswordDate").item(0);
			savePasswordDate = getString(spd);
			Element susr = (Element) doc.getElementsByTagName("savedUsrName").item(0);
			savedUsrName = getString(susr);
			Element spin = (Element) doc.getElementsByTagName("savedPin").item(0);
			savedPin = getString(spin);
			Element lsc = (Element) doc.getElementsByTagName("lastSmartcageCode").item(0);
			lastSmartcageCode = getString(lsc);
			Element liul = (Element) doc.getElementsByTagName("lastIsUserLogged").item(0);
			lastIsUserLogged = getString(liul).equals("true") ? true : false;
			Element pito = (Element) doc.getElementsByTagName("pingTimeout").item(0);
			// Presence is checked anywhere in the document, but the value is read from a
			// pingTimeout inside LOGIN; if LOGIN has none it becomes 0.
			if (pito != null) {
				pingTimeout = getDouble(el, "pingTimeout");
			}
			Element otpn = (Element) doc.getElementsByTagName("otpName").item(0);
			otpName = getString(otpn);
			Element otpa = (Element) doc.getElementsByTagName("otpAddress").item(0);
			otpAddress = getString(otpa);
			Element otps = (Element) doc.getElementsByTagName("otpSiteKey").item(0);
			otpSiteKey = getString(otps);
			Element otpu = (Element) doc.getElementsByTagName("otpURL").item(0);
			otpUrl = getString(otpu);			
			// The sections are cleared only when the document has a filters element, so a document
			// without one keeps the earlier filters and orders.
			if (doc.getElementsByTagName("filters").item(0) != null) {filtersOrders = new ArrayList();}			
			lstNodes = doc.getElementsByTagName("filter");
			if (lstNodes != null) {
				for (int i = 0; i < lstNodes.getLength(); i++) {
					Node nNodeGW = lstNodes.item(i);
					if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
						loadAttributes("filter", nNodeGW.getAttributes());
						Element eElement = (Element) nNodeGW;
						// Only options whose direct parent is a filter are taken, and each is
						// added to and named on the section just appended for this filter.
						NodeList optionNodes = eElement.getElementsByTagName("option");
						if (optionNodes != null) {
							for (int j = 0; j < optionNodes.getLength(); j++) {
								Node node3 = optionNodes.item(j);
								if (node3.getNodeType() == Node.ELEMENT_NODE &&
										node3.getParentNode().getNodeName().equals("filter")) {
									eElement = (Element) node3;
									loadAttributes("option", eElement.getAttributes());
									String value = getString(eElement);
									((MenuSection) filtersOrders.get(filtersOrders.size() - 1))
																		.setNameLastItems(value);
								}
							}							
						}
					}
				}	
			}			
			// Same as the filter loop; orders are added after every filter, so in filtersOrders
			// all filters come before all orders.
			lstNodes = doc.getElementsByTagName("order");
			if (lstNodes != null) {
				for (int i = 0; i < lstNodes.getLength(); i++) {
					Node nNodeGW = lstNodes.item(i);
					if (nNodeGW.getNodeType() == Node.ELEMENT_NODE) {
						loadAttributes("order", nNodeGW.getAttributes());
						Element eElement = (Element) nNodeGW;
						NodeList optionNodes = eElement.getElementsByTagName("option");
						if (optionNodes != null) {
							for (int j = 0; j < optionNodes.getLength(); j++) {
								Node node3 = optionNodes.item(j);
								if (node3.getNodeType() == Node.ELEMENT_NODE &&
										node3.getParentNode().getNodeName().equals("order")) {
									eElement = (Element) node3;
									loadAttributes("option", node3.getAttributes());									
									String value = getString(eElement);
									((MenuSection) filtersOrders.get(filtersOrders.size() - 1))
																		.setNameLastItems(value);
								}
							}							
						}		
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print(e.getMessage());
		}
	}
	/*
	 * INPUT NODE xml
	 * OUTPUT DOUBLE
	 */
	private static double getDouble(Element el, String tag) {
		String value = getString(el, tag);
		double result = 0;
		if (value.equals("")) { 
			result = 0;
		} else {
			result = Double.parseDouble(getString(el, tag));
		}		
		return result;
	}
	/*
	 * INPUT NODE xml, TAG
	 * OUTPUT STRING
	 */
	private static String getString(Element el, String tag){
		if (el != null) {
			if (el.getElementsByTagName(tag).item(0) != null) {
				String tmp = el.getElementsByTagName(tag).item(0).getTextContent();
				return (tmp == null) ? "" : tmp;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}
	/*
	 * INPUT NODE xml
	 * OUTPUT STRING
	 */
	private static String getString(Element tag){
		if (tag != null) {
				String tmp = tag.getTextContent();
				return (tmp != null) ? tmp : "";
		} else {
			return "";
		}
	}	
	/**
	 * getAttributes returns null for nodes that are not elements, so setClasses is then not called
	 * and nothing is appended.
	 */
	private static void loadAttributes(String element, NamedNodeMap attributes){
		if (attributes != null) {
			setClasses(element, convertAttributes(attributes));
		}
	}	 
	/*
	 * INPUT NamedNodeMap
	 * OUTPUT HashMap
	 */
	private static HashMap<String, Object> convertAttributes(NamedNodeMap nodeMap) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		for (int i = 0; i < nodeMap.getLength(); i++) {
			Node node = nodeMap.item(i);
			hashMap.put(node.getNodeName(), node.getNodeValue());
		}
		return hashMap;
	}
	/**
	 * Indexes into resources waiting to be removed. parser calls cleanResource after every stored
	 * resource and the match loop stops at the first URL match, so at most one index is queued
	 * each time and no index shifts during removal.
	 */
	private static ArrayList<Integer> resourcesToDelete = new ArrayList<Integer>();
	private static void cleanResource(){
		if (resourcesToDelete.size() > 0) {
			for (int j = 0; j < resourcesToDelete.size(); j++) {
				resources.remove((int) resourcesToDelete.get(j));
			}
			resourcesToDelete.clear();
		}
	}
	/*
	 * FINE FLASHUNG FUNCTION
	 */
	private static List filtersOrders = new ArrayList();
	/*
	 * GLOBAL PROPERTIES BEGIN
	 */
	private static String layout = "ElencoLayout0";
	private static String TIME = "";
	private static String BUILD = "";
	private static String ERRORE = "";
	public static String mainURL = "";
	private static String mainTitle = "";
	private static String tag = "";
	/**
	 * Sent as the DEVICE parameter by getUrl.
	 */
	public static String deviceType = "NONE";
	private static String faultstring = "";
	private static String totlabel = ""; 
	private static String totr = "";
	private static String tots = "";
	private static String otpUrl = "";
	public static String getOtpUrl() {
		return otpUrl;
	}
	/*
	 * GLOBAL PROPERTIES END
	 */
	
	public static ArrayList<FiltersListModels> currentFilterList;
	public static boolean updateListView;
	/**
	 * menu is a position in filtersOrders, so a value outside 0 to size - 1 throws; element and
	 * selection go unchanged to that section's setMenuSelection.
	 */
	public static void setMenuSelection(int menu, int element, boolean selection){
		((MenuSection)filtersOrders.get(menu)).setMenuSelection(element, selection);
	}	
}
