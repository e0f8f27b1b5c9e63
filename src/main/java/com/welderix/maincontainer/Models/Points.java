/*
 * Defines a Realm-persisted point record with name, address, check-in, check-out and status, tied
 * to a transfer by id_trans. Every field is stored as a string, but status is read and written
 * through int accessors that convert to and from its decimal text. Only four fields get "" in the
 * constructor; the others, including id and status, start null. So getStatus needs setStatus, or a
 * stored numeric value, before it is called.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Points extends RealmObject {

    /**
     * Unique key for a stored point, left null by the constructor.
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
     * Held as decimal text such as "2" even though its accessors use int, and null until set.
     */
    private String status;
    private String dir;
    private String date;
    private String puntos_intermedios;
    private String type_confirm;

    /**
     * Sets only puntos_intermedios, dir, date and type_confirm to "". The name, address,
     * diff_time, checkin, checkout, commint, id_trans, status and id fields stay null until their
     * setters run.
     */
    public Points() {
        this.puntos_intermedios = "";
        this.dir = "";
        this.date = "";
        this.type_confirm = "";
    }

    public String getPuntos_intermedios() {
        return puntos_intermedios;
    }

    public void setPuntos_intermedios(String puntos_intermedios) {
        this.puntos_intermedios = puntos_intermedios;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDiff_time() {
        return diff_time;
    }

    public void setDiff_time(String diff_time) {
        this.diff_time = diff_time;
    }

    public String getCheckin() {
        return checkin;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public String getCheckout() {
        return checkout;
    }

    public void setCheckout(String checkout) {
        this.checkout = checkout;
    }

    public String getCommint() {
        return commint;
    }

    public void setCommint(String commint) {
        this.commint = commint;
    }

    public String getId_trans() {
        return id_trans;
    }

    public void setId_trans(String id_trans) {
        this.id_trans = id_trans;
    }

    /**
     * Parses the stored text with Integer.valueOf and unboxes the result: after setStatus(3) the
     * field holds "3" and this returns 3. A null, empty or non-numeric value throws
     * NumberFormatException, including on a new object whose status was never set.
     */
    public int getStatus() {
        return Integer.valueOf(status);
    }

    /**
     * Stores the int as its decimal text, so -1 becomes "-1", which getStatus parses back to the
     * same value.
     */
    public void setStatus(int status) {
        this.status = String.valueOf(status);
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType_confirm() {
        return type_confirm;
    }

    public void setType_confirm(String type_confirm) {
        this.type_confirm = type_confirm;
    }
}
