/*
 * Holds the editing state of a scenario: whether editing is on, a JavaScript string to run on save
 * or modify, and the scenario code to use on save or cancel.
 */
package it.alo.mrmobile.dataclasses;

public class ScenarioEditing {
    private boolean scenarioInEditingMode;
    private String javascriptToLaunchOnSaveModify;
    private String scenarioCodeOnSaveCancel;


    public ScenarioEditing(){
        this.scenarioInEditingMode=false;
        this.javascriptToLaunchOnSaveModify="";
        this.scenarioCodeOnSaveCancel="";
    }


    public  boolean isScenarioInEditingMode(){return  this.scenarioInEditingMode;};
    public  void setScenarioInEditingMode(boolean scenarioInEditingMode){this.scenarioInEditingMode=scenarioInEditingMode;};

    public  String getJavascriptToLaunchOnSaveModify(){return  this.javascriptToLaunchOnSaveModify;};
    public  void setJavascriptToLaunchOnSaveModify(String js){this.javascriptToLaunchOnSaveModify=js;};

    public  String getScenarioCodeOnSaveCancel(){return  this.scenarioCodeOnSaveCancel;};
    public  void setScenarioCodeOnSaveCancel(String scenarioCode){this.scenarioCodeOnSaveCancel=scenarioCode;};

    /**
     * Writes only the editing flag and the cancel scenario code. With defaults the result is
     * <scenarioEditing><scenarioInEditingMode>false</scenarioInEditingMode><scenarioCodeOnSaveCancel></scenarioCodeOnSaveCancel></scenarioEditing>.
     */
    public String getXML(){
        String xmlData="";

        xmlData="";
        xmlData=xmlData+"<scenarioEditing>";
        xmlData=xmlData+"<scenarioInEditingMode>"+(this.scenarioInEditingMode ? "true" : "false" ) + "</scenarioInEditingMode>";
        xmlData=xmlData+"<scenarioCodeOnSaveCancel>"+this.scenarioCodeOnSaveCancel+"</scenarioCodeOnSaveCancel>";
        xmlData=xmlData+"</scenarioEditing>";
        return xmlData;
    }
}
