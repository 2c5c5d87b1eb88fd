/*
 * Smartcage is the top-level container. It keeps attributes such as code, intro, home, title,
 * icon, two background colours and the last list scenario code, plus an ordered list of Scenario
 * objects. getXML produces one smartcage element that nests each scenario's own getXml output in
 * list order. Building happens step by step: addScenario appends a scenario, and
 * addMenuLastScenario and addToolbarLastScenario then attach MenuElements to whichever scenario
 * was appended last, so menus and toolbars must be added after their scenario. Scenarios can be
 * fetched by position or by code and removed by position.
 */
package it.alo.mrmobile.dataclasses;

import it.alo.mrmobile.mrmclasses.MRM_Utility;

import java.util.ArrayList;
import java.util.List;

public class Smartcage {
    private String code;
    private String intro;
    private String home;
    private String title;
    private String icon;
    /**
     * Raw list whose entries are cast to Scenario wherever they are read, so only Scenario objects
     * may be added.
     */
    private List scenarios;
    private String lastScenarioListCode;
    private String bgdark;
    private String bglight;



    public Smartcage(){
        this.code="";
        this.intro="";
        this.home="";
        this.title="";
        this.icon="";
        this.scenarios=new ArrayList();
        this.lastScenarioListCode="";
        this.bgdark="";
        this.bglight="";
    }


    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getIntro() {
        return intro;
    }
    public void setIntro(String intro) {
        this.intro = intro;
    }
    public String getHome() {
        return home;
    }
    public void setHome(String home) {
        this.home = home;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List getScenarios() {
        return scenarios;
    }
    public void setScenarios(List scenarios) {
        this.scenarios = scenarios;
    }

    public String getLastScenarioListCode() {
        return lastScenarioListCode;
    }
    public void setLastScenarioListCode(String lastScenario) {
        this.lastScenarioListCode = lastScenario;
    }

    public String getBgdark() {
        return bgdark;
    }
    public void setBgdark(String bgdark) {
        this.bgdark = bgdark;
    }
    public String getBglight() {
        return bglight;
    }
    public void setBglight(String bglight) {
        this.bglight = bglight;
    }

    /**
     * Scans the list in order and returns the first scenario whose code equals the argument.
     * Setting i to the size ends the loop after a match, so with duplicate codes the earlier one
     * wins. Returns null when nothing matches or the list is empty, so callers must check the
     * result.
     */
    public Scenario getScenarioByCode(String code){
        Scenario found=null;
        if (this.scenarios.size()>0){
            for (int i=0; i<this.scenarios.size(); i++){
                Scenario sc=(Scenario)this.scenarios.get(i);
                if (sc.getCode().equals(code)){
                    i=this.scenarios.size();
                    found=sc;
                }
            }
        }
        return found;
    }


    /**
     * Title and lastScenarioListCode are child elements, not attributes. With default fields and
     * no scenarios the output is <smartcage code="" intro="" home="" icon="" bgdark=""
     * bglight=""><title></title><lastScenarioListCode></lastScenarioListCode></smartcage>.
     */
    public String getXML(){
        String xmlData="";
        xmlData="<smartcage code=\""+MRM_Utility.xml(this.code)+"\" intro=\""+MRM_Utility.xml(this.intro)+"\" home=\""+MRM_Utility.xml(this.home)+"\" icon=\""+MRM_Utility.xml(this.icon)+"\" bgdark=\""+MRM_Utility.xml(this.bgdark)+"\" bglight=\""+MRM_Utility.xml(this.bglight)+"\">";
        xmlData=xmlData+"<title>"+MRM_Utility.xml(this.title)+"</title>";
        xmlData=xmlData+"<lastScenarioListCode>"+MRM_Utility.xml(this.lastScenarioListCode)+"</lastScenarioListCode>";
        if (this.scenarios.size()>0){
            for (int i=0; i<this.scenarios.size();i++){
                Scenario sc=(Scenario)this.scenarios.get(i);
                xmlData=xmlData+sc.getXml();
            }
        }
        xmlData=xmlData+"</smartcage>";
        return xmlData;
    }


    public void addScenario(Scenario scenario){
        this.scenarios.add(scenario);
    }

    public int scenarioSize(){
        return this.scenarios.size();
    }

    /**
     * Targets index scenarioSize()-1, so at least one scenario must already be added. With an
     * empty list, get(-1) fails.
     */
    public void addMenuLastScenario(MenuElement menuElement){
        Scenario sc=(Scenario)this.scenarios.get(this.scenarioSize()-1);
        sc.addMenu(menuElement);
    }

    /**
     * Same rule as for menus: the toolbar goes to the most recently added scenario, and the list
     * must not be empty.
     */
    public void addToolbarLastScenario(MenuElement menuElement){
        Scenario sc=(Scenario)this.scenarios.get(this.scenarioSize()-1);
        sc.addToolbar(menuElement);
    }


    /**
     * Removing a scenario shifts every later scenario down by one, so any index a caller saved for
     * those scenarios now points one position too far.
     */
    public void removeScenario(int idx){
        this.scenarios.remove(idx);
    }

    public Scenario getScenario(int idx){
        return (Scenario)this.scenarios.get(idx);
    }

}
