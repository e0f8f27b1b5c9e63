package io.realm;

/*
 * Stand-in for the accessor interface the Realm build generates for Models.Message: it declares the
 * realmGet$/realmSet$ methods that Message implements itself.
 */
public interface com_welderix_maincontainer_Models_MessageRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String id);
    String realmGet$id_viaje();
    void realmSet$id_viaje(String id_viaje);
    String realmGet$id_traslado();
    void realmSet$id_traslado(String id_traslado);
    String realmGet$id_point();
    void realmSet$id_point(String id_point);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$excerpt();
    void realmSet$excerpt(String excerpt);
    String realmGet$container();
    void realmSet$container(String container);
    String realmGet$date();
    void realmSet$date(String date);
    String realmGet$type();
    void realmSet$type(String type);
    String realmGet$georeference();
    void realmSet$georeference(String georeference);
}
