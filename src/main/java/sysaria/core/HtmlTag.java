/*
 * Holds one tag's name, whether it opens or closes, and an optional URL; HtmlPage reads these to
 * toggle its emphasis flags and record links.
 */
package sysaria.core;

public class HtmlTag {

    //Costruttore 
    public HtmlTag(String name, boolean start) {
        this.name = name;
        this.start = start;
    }

    private String name;
    private String url;
    private boolean start;
    
    //metodi di ricerca
    
    public String getName() { return name; }

    /**
     * Null unless setUrl was called.
     */
    public String getUrl() { return url; }

    public boolean isStart() { return start; }

    //metodi di impostazione del valore

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
