package io.realm;

/*
 * Stand-in for the accessor interface the Realm build generates for Models.Points: it declares the
 * realmGet$/realmSet$ methods that Points implements itself.
 */
public interface com_welderix_maincontainer_Models_PointsRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$diff_time();
    void realmSet$diff_time(String diff_time);
    String realmGet$checkin();
    void realmSet$checkin(String checkin);
    String realmGet$checkout();
    void realmSet$checkout(String checkout);
    String realmGet$commint();
    void realmSet$commint(String commint);
    String realmGet$id_trans();
    void realmSet$id_trans(String id_trans);
    String realmGet$status();
    void realmSet$status(String status);
    String realmGet$dir();
    void realmSet$dir(String dir);
    String realmGet$date();
    void realmSet$date(String date);
    String realmGet$puntos_intermedios();
    void realmSet$puntos_intermedios(String puntos_intermedios);
    String realmGet$type_confirm();
    void realmSet$type_confirm(String type_confirm);
}
