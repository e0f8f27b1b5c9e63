/*
 * Defines a Realm-persisted notification record linked to a container through id_container. It
 * carries a title, body, date, time, detail and type, all stored as strings. The constructor
 * clears every field except the primary key to "", so getId returns null until setId is called,
 * while every other getter returns "" on a fresh object.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Notification extends RealmObject
        {

    /**
     * Unique among stored notifications and left null by the constructor, so each record needs
     * setId with its own value before it is stored with others.
     */
    @PrimaryKey
    private String id;
    private String id_container;
    private String title;
    private String body;
    /**
     * Date and time are separate strings with no format check; nothing here joins or validates
     * them.
     */
    private String date;
    private String container;
    private String time;
    private String detail;
    private String type;

    /**
     * Realm's required no-argument constructor sets eight of the nine fields to "" and leaves id
     * null.
     */
    public Notification() {
        this.id_container = "";
        this.title = "";
        this.body = "";
        this.date = "";
        this.container = "";
        this.time = "";
        this.detail = "";
        this.type = "";
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_container() {
        return id_container;
    }

    public void setId_container(String id_container) {
        this.id_container = id_container;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
