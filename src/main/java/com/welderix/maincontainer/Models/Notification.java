package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_welderix_maincontainer_Models_NotificationRealmProxyInterface;

/**
 * Realm model for a notification on a container, with every field stored as a String.
 */
public class Notification extends RealmObject
        implements com_welderix_maincontainer_Models_NotificationRealmProxyInterface {

    /**
     * The primary key starts as null, since the constructor skips it, and must be assigned before
     * the object is stored; duplicate ids clash on insert.
     */
    @PrimaryKey
    private String id;
    private String id_container;
    private String title;
    private String body;
    /**
     * date and time are separate free-text fields, so combining or sorting them is up to the
     * caller.
     */
    private String date;
    private String container;
    private String time;
    private String detail;
    private String type;

    /**
     * Defaults every non-key field to "" so a fresh object never yields null from those getters;
     * id stays null until set.
     */
    public Notification() {
        this.realmSet$id_container("");
        this.realmSet$title("");
        this.realmSet$body("");
        this.realmSet$date("");
        this.realmSet$container("");
        this.realmSet$time("");
        this.realmSet$detail("");
        this.realmSet$type("");
    }
    /**
     * Getters and setters go through the realmGet$/realmSet$ layer rather than the fields, which
     * keeps them correct on managed proxies.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getId_container() {
        return realmGet$id_container();
    }

    public void setId_container(String id_container) {
        this.realmSet$id_container(id_container);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        this.realmSet$body(body);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        this.realmSet$date(date);
    }

    public String getContainer() {
        return realmGet$container();
    }

    public void setContainer(String container) {
        this.realmSet$container(container);
    }

    public String getTime() {
        return realmGet$time();
    }

    public void setTime(String time) {
        this.realmSet$time(time);
    }

    public String getDetail() {
        return realmGet$detail();
    }

    public void setDetail(String detail) {
        this.realmSet$detail(detail);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    /**
     * Proxy interface implementation: direct field access while unmanaged.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$id_container() {
        return id_container;
    }

    @Override
    public void realmSet$id_container(String id_container) {
        this.id_container = id_container;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public String realmGet$container() {
        return container;
    }

    @Override
    public void realmSet$container(String container) {
        this.container = container;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$time(String time) {
        this.time = time;
    }

    @Override
    public String realmGet$detail() {
        return detail;
    }

    @Override
    public void realmSet$detail(String detail) {
        this.detail = detail;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
