package it.alo.mrmobile.dataclasses;

/**
 * A file (e.g. a smartcage icon) that the gateway lists and the app keeps in its resource folder.
 */
public class Resource {
    private String url;
    private double version;
    private int res;
    private boolean downloaded;

    public Resource(){
        this.url="";
        this.version=0;
        this.res=0;
        this.downloaded=false;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public double getVersion() {
        return version;
    }
    public void setVersion(double version) {
        this.version = version;
    }
    public int getRes() {
        return res;
    }
    public void setRes(int res) {
        this.res = res;
    }
    public boolean isDownloaded() {
        return downloaded;
    }
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
