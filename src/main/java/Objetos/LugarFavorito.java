/*
 * Holds the text fields of a saved favourite place, with coordinates kept as strings. It is
 * Serializable so it can be passed in Bundles or Intents. Values are set once in the constructor
 * and read through getters, although the fields are package-private, so code in this package can
 * write to them.
 */
package Objetos;

import java.io.Serializable;

/* FUNCIÓN: OBJETO QUE CONTENDRA LA INFORMACION DE LUGARES FAVORITOS */
public class LugarFavorito implements Serializable {
    /**
     * The fixed version id keeps previously serialized objects readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    String nombre;
    String direccion;
    String referencia;
    String barrio;
    String ciudad;
    String latitud;
    String longitud;
    String direccion_corta;

    /**
     * Stores each argument as given, with no null checks or parsing. Latitude and longitude stay
     * as text, exactly as supplied.
     */
    public LugarFavorito(String nombre, String direccion, String referencia, String barrio, String ciudad, String latitud, String longitud, String direccion_corta) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.referencia = referencia;
        this.barrio = barrio;
        this.ciudad = ciudad;
        this.latitud = latitud;
        this.longitud = longitud;
        this.direccion_corta = direccion_corta;
    }

    public String getNombre() {
        return this.nombre;
    }

    public String getDireccion() {
        return this.direccion;
    }

    public String getReferencia() {
        return this.referencia;
    }

    public String getBarrio() {
        return this.barrio;
    }

    public String getLatitud() {
        return this.latitud;
    }

    public String getLongitud() {
        return this.longitud;
    }

    public String getCiudad() {
        return this.ciudad;
    }

    public String getDireccionCorta() {
        return this.direccion_corta;
    }

}
