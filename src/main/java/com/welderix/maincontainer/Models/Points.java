package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_welderix_maincontainer_Models_PointsRealmProxyInterface;

/**
 * Realm model for a route point. It is mostly Strings, but status is exposed as an int.
 */
public class Points extends RealmObject implements com_welderix_maincontainer_Models_PointsRealmProxyInterface {

    /**
     * The primary key is left null by the constructor and must be set before the object is stored.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String address;
    private String diff_time;
    private String checkin;
    private String checkout;
    private String commint;
    private String id_trans;
    /**
     * status is kept as a String while getStatus/setStatus trade in int, so a stored value such as
     * "3" round-trips as 3.
     */
    private String status;
    private String dir;
    private String date;
    private String puntos_intermedios;
    private String type_confirm;

    /**
     * Only puntos_intermedios, dir, date and type_confirm default to "". The other fields, status
     * included, start as null, so their getters can return null on a fresh object.
     */
    public Points() {
        this.realmSet$puntos_intermedios("");
        this.realmSet$dir("");
        this.realmSet$date("");
        this.realmSet$type_confirm("");
    }

    public String getPuntos_intermedios() {
        return realmGet$puntos_intermedios();
    }

    public void setPuntos_intermedios(String puntos_intermedios) {
        this.realmSet$puntos_intermedios(puntos_intermedios);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        this.realmSet$address(address);
    }

    public String getDiff_time() {
        return realmGet$diff_time();
    }

    public void setDiff_time(String diff_time) {
        this.realmSet$diff_time(diff_time);
    }

    public String getCheckin() {
        return realmGet$checkin();
    }

    public void setCheckin(String checkin) {
        this.realmSet$checkin(checkin);
    }

    public String getCheckout() {
        return realmGet$checkout();
    }

    public void setCheckout(String checkout) {
        this.realmSet$checkout(checkout);
    }

    public String getCommint() {
        return realmGet$commint();
    }

    public void setCommint(String commint) {
        this.realmSet$commint(commint);
    }

    public String getId_trans() {
        return realmGet$id_trans();
    }

    public void setId_trans(String id_trans) {
        this.realmSet$id_trans(id_trans);
    }

    /**
     * Integer.valueOf throws NumberFormatException if status is null, which it is on a fresh
     * object until setStatus runs, or if it is "" or any text that is not a number. The result is
     * unboxed to int.
     */
    public int getStatus() {
        return Integer.valueOf(realmGet$status());
    }

    /**
     * Stores the decimal text of the int, for example -1 becomes "-1", so any stored value written
     * through this setter parses back in getStatus.
     */
    public void setStatus(int status) {
        this.realmSet$status(String.valueOf(status));
    }

    public String getDir() {
        return realmGet$dir();
    }

    public void setDir(String dir) {
        this.realmSet$dir(dir);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        this.realmSet$date(date);
    }

    public String getType_confirm() {
        return realmGet$type_confirm();
    }

    public void setType_confirm(String type_confirm) {
        this.realmSet$type_confirm(type_confirm);
    }

    /**
     * Proxy interface implementation: plain field access until a managed proxy overrides it.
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public String realmGet$diff_time() {
        return diff_time;
    }

    @Override
    public void realmSet$diff_time(String diff_time) {
        this.diff_time = diff_time;
    }

    @Override
    public String realmGet$checkin() {
        return checkin;
    }

    @Override
    public void realmSet$checkin(String checkin) {
        this.checkin = checkin;
    }

    @Override
    public String realmGet$checkout() {
        return checkout;
    }

    @Override
    public void realmSet$checkout(String checkout) {
        this.checkout = checkout;
    }

    @Override
    public String realmGet$commint() {
        return commint;
    }

    @Override
    public void realmSet$commint(String commint) {
        this.commint = commint;
    }

    @Override
    public String realmGet$id_trans() {
        return id_trans;
    }

    @Override
    public void realmSet$id_trans(String id_trans) {
        this.id_trans = id_trans;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public String realmGet$dir() {
        return dir;
    }

    @Override
    public void realmSet$dir(String dir) {
        this.dir = dir;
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
    public String realmGet$puntos_intermedios() {
        return puntos_intermedios;
    }

    @Override
    public void realmSet$puntos_intermedios(String puntos_intermedios) {
        this.puntos_intermedios = puntos_intermedios;
    }

    @Override
    public String realmGet$type_confirm() {
        return type_confirm;
    }

    @Override
    public void realmSet$type_confirm(String type_confirm) {
        this.type_confirm = type_confirm;
    }
}
