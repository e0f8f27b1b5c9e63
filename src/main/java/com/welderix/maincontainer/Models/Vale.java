package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for a trip's vale (voucher). The primary key id holds the folio; id_travel links it
 * to its Travels row.
 */
public class Vale extends RealmObject {

    @PrimaryKey
    private String id;
    private String folio;
    private String caja;
    private String gas;
    private String id_travel;

    public Vale() {
        this.id = "";
        this.folio = "";
        this.caja = "";
        this.gas = "";
        this.id_travel = "";
    }


    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getId_travel() {
        return id_travel;
    }

    public void setId_travel(String id_travel) {
        this.id_travel = id_travel;
    }
}
