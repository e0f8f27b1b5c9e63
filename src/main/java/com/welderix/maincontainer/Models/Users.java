/*
 * Holds one user's profile as a Realm object. The no-argument constructor starts all fourteen
 * String fields at "", and plain getters and setters read and write them with no checks or
 * conversion. The id field is the primary key, so stored rows are looked up by it, and type
 * carries the user-type string that decides which of the other fields are meaningful.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for the logged-in user, keyed by id. Which fields are filled depends on the
 * type (CHOFER, CLIENTE or BURRERO); the others stay "".
 */
public class Users extends RealmObject {

    /**
     * Realm keeps at most one stored Users row per id value; the login tests query by it, as in
     * equalTo("id", "3").
     */
    @PrimaryKey
    private String id;
    private String name;
    private String userName;
    private String email;
    private String phone;
    private String rfc;
    private String addres;
    private String nss;
    private String license;
    private String license_type;
    private String lincese_validity;
    private String date_of_birth;
    private String razon_social;
    private String type;

    /**
     * Realm needs a public no-argument constructor to build managed instances; the "" defaults
     * mean a field no setter touched reads back as an empty string rather than null.
     */
    public Users() {
        this.id = "";
        this.name = "";
        this.userName = "";
        this.email = "";
        this.phone = "";
        this.rfc = "";
        this.addres = "";
        this.nss = "";
        this.license = "";
        this.license_type = "";
        this.lincese_validity = "";
        this.date_of_birth = "";
        this.razon_social = "";
        this.type = "";
    }


    public String getId() {
        return id;
    }

    /**
     * On a managed object this is the primary key, which Realm refuses to change once the object
     * is stored, so set it only before the object is saved.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getAddres() {
        return addres;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public String getNss() {
        return nss;
    }

    public void setNss(String nss) {
        this.nss = nss;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicense_type() {
        return license_type;
    }

    public void setLicense_type(String license_type) {
        this.license_type = license_type;
    }

    public String getLincese_validity() {
        return lincese_validity;
    }

    public void setLincese_validity(String lincese_validity) {
        this.lincese_validity = lincese_validity;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the string exactly as given, with no check against the known type values; the tests
     * compare it exactly, for example "BURRERO".
     */
    public void setType(String type) {
        this.type = type;
    }
}
