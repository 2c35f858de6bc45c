/*
 * Five location strings fixed at construction and exposed read-only. The class implements
 * Serializable, so an instance can be written out and read back whole.
 */
package Objetos;

import java.io.Serializable;

/* Lugar favorito o reciente del usuario */
public class Favorito implements Serializable {
    /**
     * Fixed stream version id. Changing it makes instances serialized before the change fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String direccion;
    private String referencia;
    private String latitud;
    private String ciudad;
    private String longitud;

    /**
     * ciudad sits between latitud and longitud in the parameter list. Passing the coordinates as
     * an adjacent pair therefore puts the longitude into ciudad.
     */
    public Favorito(String direccion, String referencia, String latitud, String ciudad, String longitud) {
        this.direccion = direccion;
        this.referencia = referencia;
        this.latitud = latitud;
        this.ciudad = ciudad;
        this.longitud = longitud;
    }

    public String getDireccion() {
        return this.direccion;
    }

    public String getReferencia() {
        return this.referencia;
    }

    public String getLatitud() {
        return this.latitud;
    }

    public String getCiudad() {
        return this.ciudad;
    }

    public String getLongitud() {
        return this.longitud;
    }
}
