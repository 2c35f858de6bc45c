/*
 * Holds one saved card: its masked number, a franchise icon, a token, a franchise id and a
 * payment-provider id. Usuario stores every field except the bitmap as JSON, and rebuilds the icon
 * from the franchise id on each read.
 */
package Objetos;

import android.graphics.Bitmap;

/* Tarjeta de crédito guardada: número enmascarado, icono de la franquicia y token (id del servidor) */
public class Tarjeta {
    private String numero;
    /**
     * Not persisted; getCards builds it again from the franchise id.
     */
    private Bitmap imagen;
    private String token;
    private String franchiseId;
    private String mercadoPagoId;

    public Tarjeta(String numero, Bitmap imagen, String token, String franchiseId, String mercadoPagoId) {
        this.numero = numero;
        this.imagen = imagen;
        this.token = token;
        this.franchiseId = franchiseId;
        this.mercadoPagoId = mercadoPagoId;
    }

    public String getNumero() {
        return this.numero;
    }

    public Bitmap getImagen() {
        return this.imagen;
    }

    public String getToken() {
        return this.token;
    }

    public String getFranchiseId() {
        return this.franchiseId;
    }

    public String getMercadoPagoId() {
        return this.mercadoPagoId;
    }
}
