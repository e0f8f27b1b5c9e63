/*
 * Defines a Realm-persisted liquidation entry linked to a travel through id_travel, with every
 * value stored as text, including amount and diesel quantity. It also holds twenty photo slots.
 * The no-argument constructor sets every field except the primary key to an empty string, so a
 * fresh object returns "" rather than null from all getters but getId. The getters and setters
 * only read and write their fields, with no checks, trimming or conversion.
 */
package com.welderix.maincontainer.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Liquidation extends RealmObject {

    /**
     * Realm allows only one stored object per primary key value. The constructor leaves id null,
     * so setId must give each record its own value before it is stored alongside others, or the
     * two records conflict on the key.
     */
    @PrimaryKey
    private String id;
    /**
     * Links the entry to its travel by id text only; nothing here checks that such a travel
     * exists.
     */
    private String id_travel;
    private String folio;
    private String type;
    /**
     * The amount is free text rather than a number. Any code that parses it sees "" on an object
     * whose amount was never set.
     */
    private String amount;
    /**
     * Stored as text, not a boolean; no value set is enforced here.
     */
    private String authorize;
    private String description;
    /**
     * gas, caja and cobrar_cliente are also plain strings, so no type or range check applies to
     * what they hold.
     */
    private String gas;
    private String caja;
    private String cobrar_cliente;
    /**
     * The photo slots are foto, foto2 … foto20, with no foto1, twenty in all. Each has its own
     * getter and setter instead of a list, so code that walks them must name each slot.
     */
    private String foto2;
    private String foto3;
    private String foto4;
    private String foto5;
    private String foto6;
    private String foto7;
    private String foto8;
    private String foto9;
    private String foto10;
    private String foto11;
    private String foto12;
    private String foto13;
    private String foto14;
    private String foto15;
    private String foto16;
    private String foto17;
    private String foto18;
    private String foto19;
    private String foto20;
    /**
     * The first photo slot is declared after foto20 but cleared first in the constructor;
     * declaration order does not change its value or how it is stored.
     */
    private String foto;
    /**
     * Diesel quantity is kept as text, like amount, so parsing is up to the reader.
     */
    private String cantidad_diesel;


    /**
     * Realm requires a public no-argument constructor. This one sets every field but id to "", so
     * a record saved without filling them holds empty strings, not nulls.
     */
    public Liquidation() {
        this.id_travel = "";
        this.folio = "";
        this.type = "";
        this.amount = "";
        this.authorize = "";
        this.description = "";
        this.gas = "";
        this.caja = "";
        this.cobrar_cliente = "";
        this.foto = "";
        this.foto2 = "";
        this.foto3 = "";
        this.foto4 = "";
        this.foto5 = "";
        this.foto6 = "";
        this.foto7 = "";
        this.foto8 = "";
        this.foto9 = "";
        this.foto10 = "";
        this.foto11 = "";
        this.foto12 = "";
        this.foto13 = "";
        this.foto14 = "";
        this.foto15 = "";
        this.foto16 = "";
        this.foto17 = "";
        this.foto18 = "";
        this.foto19 = "";
        this.foto20 = "";
        this.cantidad_diesel = "";
    }

    /**
     * Accessors below pass values straight through. Passing null to a setter replaces the ""
     * default with null, which later readers then see.
     */
    public String getCantidad_diesel() {
        return cantidad_diesel;
    }

    public void setCantidad_diesel(String cantidad_diesel) {
        this.cantidad_diesel = cantidad_diesel;
    }

    public String getFoto2() {
        return foto2;
    }

    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    public String getFoto3() {
        return foto3;
    }

    public void setFoto3(String foto3) {
        this.foto3 = foto3;
    }

    public void setFoto4(String foto4) {
        this.foto4 = foto4;
    }
    public String getFoto4() {
        return foto4;
    }

    public String getFoto5() {
        return foto5;
    }

    public void setFoto5(String foto5) {
        this.foto5 = foto5;
    }

    public String getFoto6() {
        return foto6;
    }

    public void setFoto6(String foto6) {
        this.foto6 = foto6;
    }

    public String getFoto7() {
        return foto7;
    }

    public void setFoto7(String foto7) {
        this.foto7 = foto7;
    }

    public String getFoto8() {
        return foto8;
    }

    public void setFoto8(String foto8) {
        this.foto8 = foto8;
    }

    public String getFoto9() {
        return foto9;
    }

    public void setFoto9(String foto9) {
        this.foto9 = foto9;
    }

    public String getFoto10() {
        return foto10;
    }

    public void setFoto10(String foto10) {
        this.foto10 = foto10;
    }

    public String getFoto11() {
        return foto11;
    }

    public void setFoto11(String foto11) {
        this.foto11 = foto11;
    }

    public String getFoto12() {
        return foto12;
    }

    public void setFoto12(String foto12) {
        this.foto12 = foto12;
    }

    public String getFoto13() {
        return foto13;
    }

    public void setFoto13(String foto13) {
        this.foto13 = foto13;
    }

    public String getFoto14() {
        return foto14;
    }

    public void setFoto14(String foto14) {
        this.foto14 = foto14;
    }

    public String getFoto15() {
        return foto15;
    }

    public void setFoto15(String foto15) {
        this.foto15 = foto15;
    }

    public String getFoto16() {
        return foto16;
    }

    public void setFoto16(String foto16) {
        this.foto16 = foto16;
    }

    public String getFoto17() {
        return foto17;
    }

    public void setFoto17(String foto17) {
        this.foto17 = foto17;
    }

    public String getFoto18() {
        return foto18;
    }

    public void setFoto18(String foto18) {
        this.foto18 = foto18;
    }

    public String getFoto19() {
        return foto19;
    }

    public void setFoto19(String foto19) {
        this.foto19 = foto19;
    }

    public String getFoto20() {
        return foto20;
    }

    public void setFoto20(String foto20) {
        this.foto20 = foto20;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getCobrar_cliente() {
        return cobrar_cliente;
    }

    public void setCobrar_cliente(String cobrar_cliente) {
        this.cobrar_cliente = cobrar_cliente;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns null until setId is called, because the constructor does not set id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_travel() {
        return id_travel;
    }

    public void setId_travel(String id_travel) {
        this.id_travel = id_travel;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAuthorize() {
        return authorize;
    }

    public void setAuthorize(String authorize) {
        this.authorize = authorize;
    }
}
