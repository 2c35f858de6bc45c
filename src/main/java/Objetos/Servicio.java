/*
 * Holds the assigned service's driver, vehicle, company and payment details as strings, each set
 * once by the constructor and read through a getter. It is Serializable so that
 * Usuario.guardarServicio can write it as Base64 text into preferences, and obtenerServicio can
 * rebuild it later to restore the assignment.
 */
package Objetos;

import java.io.Serializable;

/* FUNCIÓN: DATOS DEL SERVICIO ASIGNADO (CONDUCTOR, VEHÍCULO, EMPRESA), GUARDADOS PARA RESTAURAR LA ASIGNACIÓN */
public class Servicio implements Serializable {
    /**
     * Kept fixed so that compatible changes, such as an added field, can still read a stored copy;
     * an incompatible change makes readObject fail, which obtenerServicio turns into null.
     */
    private static final long serialVersionUID = 1L;
    private String taxi;
    private String tiempo;
    private String conductor;
    private String push;
    private String placa;
    private String telefono;
    private String id_dispositivo;
    private String marca;
    private String modelo;
    private String calificacion;
    private String logo_empresa;
    private String nombre_empresa;
    private String foto_taxista;
    private String telefonoEmpresa;
    private String changeCode;
    private String paymentMethod;
    private String voucherCode;

    /**
     * Seventeen string arguments in a fixed order that every caller must match; swapping two of
     * them still compiles and silently stores the values in the wrong fields.
     */
    public Servicio(String taxi, String tiempo, String conductor, String push, String placa, String telefono,
                    String id_dispositivo, String marca, String modelo, String calificacion, String logo_empresa,
                    String nombre_empresa, String foto_taxista, String telefonoEmpresa, String changeCode,
                    String paymentMethod, String voucherCode) {
        this.taxi = taxi;
        this.tiempo = tiempo;
        this.conductor = conductor;
        this.push = push;
        this.placa = placa;
        this.telefono = telefono;
        this.id_dispositivo = id_dispositivo;
        this.marca = marca;
        this.modelo = modelo;
        this.calificacion = calificacion;
        this.logo_empresa = logo_empresa;
        this.nombre_empresa = nombre_empresa;
        this.foto_taxista = foto_taxista;
        this.telefonoEmpresa = telefonoEmpresa;
        this.changeCode = changeCode;
        this.paymentMethod = paymentMethod;
        this.voucherCode = voucherCode;
    }

    public String getTaxi() {
        return this.taxi;
    }

    public String getTiempo() {
        return this.tiempo;
    }

    public String getConductor() {
        return this.conductor;
    }

    public String getPush() {
        return this.push;
    }

    public String getPlaca() {
        return this.placa;
    }

    public String getTelefono() {
        return this.telefono;
    }

    public String getId_dispositivo() {
        return this.id_dispositivo;
    }

    public String getMarca() {
        return this.marca;
    }

    public String getModelo() {
        return this.modelo;
    }

    public String getCalificacion() {
        return this.calificacion;
    }

    public String getLogo_empresa() {
        return this.logo_empresa;
    }

    public String getNombre_empresa() {
        return this.nombre_empresa;
    }

    public String getFoto_taxista() {
        return this.foto_taxista;
    }

    public String getTelefonoEmpresa() {
        return this.telefonoEmpresa;
    }

    public String getChangeCode() {
        return this.changeCode;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }
}
