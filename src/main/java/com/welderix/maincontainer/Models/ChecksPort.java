/*
 * Plain in-memory value, not stored by Realm, that pairs a check's name and date string with an
 * incident count and an optional evidence URL.
 */
package com.welderix.maincontainer.Models;

public class ChecksPort {
    private String date;
    private String name;
    /**
     * Stays empty unless the four-argument constructor or setUrlEvidencia supplies a URL.
     */
    private String urlEvidencia="";
    /**
     * Both constructors overwrite this 0 with their argument, so a null passed in stays null, and
     * unboxing it to an int would throw.
     */
    private Integer incidents=0;

    public ChecksPort(String name, String date, Integer incidents){
        this.date = date;
        this.name = name;
        this.incidents = incidents;
    }

    public ChecksPort(String name, String date, Integer incidents,  String url){
        this.date = date;
        this.name = name;
        this.urlEvidencia = url;
        this.incidents = incidents;
    }

    public Integer getIncidents() {
        return incidents;
    }

    public void setIncidents(Integer incidents) {
        this.incidents = incidents;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlEvidencia(){
        return urlEvidencia;
    }

    public void setUrlEvidencia(String urlEvidencia){
        this.urlEvidencia = urlEvidencia;
    }

}
