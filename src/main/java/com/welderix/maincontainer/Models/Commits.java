/*
 * Realm-persisted record of one commit entry: a type, a text and a date string, linked to a
 * message through id_message. Each field is read and written only through its own getter and
 * setter, and Realm stores the object under its id primary key.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Commits extends RealmObject {

    /**
     * Primary key that Realm uses to identify each commit and look it up; no two stored commits
     * share an id.
     */
    @PrimaryKey
    private String id;
    private String type;
    private String text;
    private String date;
    private String id_message;

    /**
     * No-argument constructor that Realm requires; all five fields start as empty strings instead
     * of null.
     */
    public Commits(){
        this.id = "";
        this.id_message = "";
        this.type = "";
        this.text = "";
        this.date = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId_message() {
        return id_message;
    }

    public void setId_message(String id_message) {
        this.id_message = id_message;
    }
}
