/*
 * Realm-persisted record of one incident, tied to a travel id and a trans id. It holds an
 * operation name and, for both its start and its end, a time string, a message, a geolocation
 * string and a list of URL strings. Each field has a plain getter and setter, and Realm stores the
 * object under its id primary key. The two RealmList fields are the only values that are not
 * strings.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Incidents extends RealmObject {

    @PrimaryKey
    private String id;
    private String id_travel;
    private String id_trans;
    private String nombre_operacion;
    private String started_at;
    private String ended_at;
    private String started_msg;
    private String ended_msg;
    /**
     * Lists of URL strings for the start and the end. Both begin as null in the constructor, so
     * code using a new unmanaged instance must null-check or set a list before adding to it.
     */
    private RealmList<String> start_urls;
    private RealmList<String> end_urls;
    private String started_geolocation;
    private String ended_geolocation;


    /**
     * No-argument constructor that Realm requires; every string field except ended_at starts
     * empty.
     */
    public Incidents (){
        this.id = "";
        this.id_trans = "";
        this.id_travel = "";
        this.started_at = "";
        this.started_msg = "";
        this.nombre_operacion = "";
        // ended_at starts as the four-letter text "null", not Java null or an empty string like
        // the other fields. On a new instance, isEmpty() on it returns false and a == null check
        // does not match it.
        this.ended_at = "null";
        this.ended_msg = "";
        this.start_urls=null;
        this.end_urls=null;
        this.started_geolocation="";
        this.ended_geolocation = "";
    }

    public String getNombre_operacion() {
        return nombre_operacion;
    }

    public void setNombre_operacion(String nombre_operacion) {
        this.nombre_operacion = nombre_operacion;
    }

    public String getEnded_msg() {
        return ended_msg;
    }

    public void setEnded_msg(String ended_msg) {
        this.ended_msg = ended_msg;
    }

    public String getStarted_msg() {
        return started_msg;
    }

    public void setStarted_msg(String started_msg) {
        this.started_msg = started_msg;
    }

    public String getId_travel() {
        return id_travel;
    }

    public void setId_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_trans() {
        return id_trans;
    }

    public void setId_trans(String id_trans) {
        this.id_trans = id_trans;
    }

    public String getStarted_at() {
        return started_at;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public String getEnded_at() {
        return ended_at;
    }

    public void setEnded_at(String ended_at) {
        this.ended_at = ended_at;
    }

    public RealmList<String> getStart_urls() {
        return start_urls;
    }

    public void setStart_urls(RealmList<String> start_urls) {
        this.start_urls = start_urls;
    }

    public RealmList<String> getEnd_urls() {
        return end_urls;
    }

    public void setEnd_urls(RealmList<String> end_urls) {
        this.end_urls = end_urls;
    }

    public String getStarted_geolocation() {
        return started_geolocation;
    }

    public void setStarted_geolocation(String started_geolocation) {
        this.started_geolocation = started_geolocation;
    }

    public String getEnded_geolocation() {
        return ended_geolocation;
    }

    public void setEnded_geolocation(String ended_geolocation) {
        this.ended_geolocation = ended_geolocation;
    }
}
