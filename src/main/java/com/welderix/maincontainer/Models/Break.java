/*
 * Realm-persisted record of one break, linked to a travel via id_travel. For both its start and
 * its end it stores a message, a geolocation string and a timestamp string. Each field is read and
 * written only through its own getter and setter, and Realm stores the object under its id primary
 * key.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Break extends RealmObject {

    /**
     * Primary key: saving a second Break with an id already stored either replaces the stored one
     * or throws, depending on which Realm insert call is used.
     */
    @PrimaryKey
    private String id;
    private String id_travel;
    private String started_msg;
    private String ended_msg;
    private String started_geolocation;
    private String ended_geolocation;
    private String started_at;
    private String ended_at;

    /**
     * Realm builds instances through this no-argument constructor. Every field starts as an empty
     * string, so until a setter runs, a getter such as getEnded_at() returns an empty string
     * rather than null.
     */
    public Break(){
        this.id = "";
        this.id_travel = "";
        this.started_msg = "";
        this.ended_msg = "";
        this.started_geolocation = "";
        this.ended_geolocation = "";
        this.started_at = "";
        this.ended_at = "";
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_travel() {
        return id_travel;
    }

    public void setId_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    public String getStarted_msg() {
        return started_msg;
    }

    public void setStarted_msg(String started_msg) {
        this.started_msg = started_msg;
    }

    public String getEnded_msg() {
        return ended_msg;
    }

    public void setEnded_msg(String ended_msg) {
        this.ended_msg = ended_msg;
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
}
