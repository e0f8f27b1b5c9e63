/*
 * Defines a Realm-persisted message record tied to a trip, a transfer and a point by their ids,
 * with title, excerpt, container, date, type and georeference all held as text. Unlike Liquidation
 * and Notification, the constructor also sets the primary key to "". As a result, no getter
 * returns null on a fresh object unless a setter later stores null.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Message extends RealmObject {

    /**
     * Starts as "", so two new messages carry the same key until setId gives each its own. Realm's
     * primary key admits only one stored object per value.
     */
    @PrimaryKey
    private String id;
    private String id_viaje;
    private String id_traslado;
    private String id_point;
    private String title;
    private String excerpt;
    private String container;
    /**
     * The date is plain text, and no format is checked here.
     */
    private String date;
    private String type;
    /**
     * Georeference is a single string; its coordinate layout is whatever the writer puts in.
     */
    private String georeference;

    /**
     * Sets all ten fields, including id, to "", which is what a message holds for anything not set
     * later.
     */
    public Message() {
        this.id = "";
        this.id_viaje = "";
        this.id_traslado = "";
        this.id_point = "";
        this.title = "";
        this.excerpt = "";
        this.container = "";
        this.date = "";
        this.type = "";
        this.georeference = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGeoreference() {
        return georeference;
    }

    public void setGeoreference(String georeference) {
        this.georeference = georeference;
    }

    public String getId_viaje() {
        return id_viaje;
    }

    public void setId_viaje(String id_viaje) {
        this.id_viaje = id_viaje;
    }

    public String getId_traslado() {
        return id_traslado;
    }

    public void setId_traslado(String id_traslado) {
        this.id_traslado = id_traslado;
    }

    public String getId_point() {
        return id_point;
    }

    public void setId_point(String id_point) {
        this.id_point = id_point;
    }
}
