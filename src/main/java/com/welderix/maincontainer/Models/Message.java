package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_welderix_maincontainer_Models_MessageRealmProxyInterface;

/**
 * Realm model for a message that links to a viaje, a traslado and a point through String ids.
 */
public class Message extends RealmObject implements com_welderix_maincontainer_Models_MessageRealmProxyInterface {

    /**
     * Unlike the other models, the key here starts as "" rather than null, so an object whose id
     * is never set is stored under the empty key and a second such object collides with it.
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
     * date is free text; nothing here checks its format, so any ordering by date depends on the
     * strings the caller supplies.
     */
    private String date;
    private String type;
    private String georeference;

    /**
     * Every field, including the primary key, starts as "" so that getters never return null on a
     * fresh object.
     */
    public Message() {
        this.realmSet$id("");
        this.realmSet$id_viaje("");
        this.realmSet$id_traslado("");
        this.realmSet$id_point("");
        this.realmSet$title("");
        this.realmSet$excerpt("");
        this.realmSet$container("");
        this.realmSet$date("");
        this.realmSet$type("");
        this.realmSet$georeference("");
    }

    /**
     * The public accessors delegate to realmGet$/realmSet$ so that the same code works on managed
     * and unmanaged instances.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getExcerpt() {
        return realmGet$excerpt();
    }

    public void setExcerpt(String excerpt) {
        this.realmSet$excerpt(excerpt);
    }

    public String getContainer() {
        return realmGet$container();
    }

    public void setContainer(String container) {
        this.realmSet$container(container);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        this.realmSet$date(date);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    public String getGeoreference() {
        return realmGet$georeference();
    }

    public void setGeoreference(String georeference) {
        this.realmSet$georeference(georeference);
    }

    public String getId_viaje() {
        return realmGet$id_viaje();
    }

    public void setId_viaje(String id_viaje) {
        this.realmSet$id_viaje(id_viaje);
    }

    public String getId_traslado() {
        return realmGet$id_traslado();
    }

    public void setId_traslado(String id_traslado) {
        this.realmSet$id_traslado(id_traslado);
    }

    public String getId_point() {
        return realmGet$id_point();
    }

    public void setId_point(String id_point) {
        this.realmSet$id_point(id_point);
    }

    /**
     * Proxy interface methods: plain field access while unmanaged, replaced by the generated proxy
     * once managed.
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
    public String realmGet$id_viaje() {
        return id_viaje;
    }

    @Override
    public void realmSet$id_viaje(String id_viaje) {
        this.id_viaje = id_viaje;
    }

    @Override
    public String realmGet$id_traslado() {
        return id_traslado;
    }

    @Override
    public void realmSet$id_traslado(String id_traslado) {
        this.id_traslado = id_traslado;
    }

    @Override
    public String realmGet$id_point() {
        return id_point;
    }

    @Override
    public void realmSet$id_point(String id_point) {
        this.id_point = id_point;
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
    public String realmGet$excerpt() {
        return excerpt;
    }

    @Override
    public void realmSet$excerpt(String excerpt) {
        this.excerpt = excerpt;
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
    public String realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public String realmGet$georeference() {
        return georeference;
    }

    @Override
    public void realmSet$georeference(String georeference) {
        this.georeference = georeference;
    }
}
