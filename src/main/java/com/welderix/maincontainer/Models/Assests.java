/*
 * Realm-persisted record that holds an asset string and its type, linked by id_commit, with each
 * of the four string fields read and written through its own getter and setter.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Assests extends RealmObject {


    /**
     * Primary key, so Realm keeps at most one stored Assests per id value.
     */
    @PrimaryKey
    private String id;
    private String asset;
    private String type;
    private String id_commit;

    /**
     * Realm needs this no-argument constructor; every field starts empty rather than null.
     */
    public Assests(){
        this.id = "";
        this.id_commit = "";
        this.asset = "";
        this.type = "";
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_commit() {
        return id_commit;
    }

    public void setId_commit(String id_commit) {
        this.id_commit = id_commit;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
