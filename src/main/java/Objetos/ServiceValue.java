package Objetos;

/* Valores sin formato de una tarifa: mínimo, máximo (con cargos) y código de moneda */
public class ServiceValue {
    /**
     * Strings as received; parsing and formatting are left to the caller.
     */
    private String minValue;
    private String maxValue;
    private String currency;

    public ServiceValue(String minValue, String maxValue, String currency) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currency = currency;
    }

    public String getMinValue() {
        return this.minValue;
    }

    public String getMaxValue() {
        return this.maxValue;
    }

    public String getCurrency() {
        return this.currency;
    }
}
