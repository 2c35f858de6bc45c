/*
 * Fare option for one vehicle type. The constructor fixes fourteen values, and selected and
 * serviceValue are the only fields that can change afterwards, through setSelected and
 * setServiceValue. serviceValue starts null until a caller attaches one. A Nearest may hold a
 * reference to the same instance, so changes made through the setters are visible from there too.
 */
package Objetos;

/*
 * Tarifa calculada para un tipo de vehículo (y preferencia) de la ruta al destino.
 * value = precio completo con cargos, minValue = mínimo (o tarifa con pago anticipado), ya formateados
 * con símbolo y moneda; json = elemento crudo de la respuesta de la ruta.
 */
public class PredictedValue {
    private String id;
    private String type;
    private String description;
    private String value;
    private String minValue;
    /**
     * A single string, not a list; any splitting into separate ids is left to the caller.
     */
    private String preferencesIds;
    private String luxury;
    private boolean selected;
    private String json;
    private boolean isPublic;
    private boolean earlyPayment;
    private String vehicleId;
    private String icon;
    private String passengers;
    private ServiceValue serviceValue;

    /**
     * isPublic and earlyPayment are adjacent booleans after json. Swapping them at a call site
     * compiles silently and flips both flags. The same applies to the Strings vehicleId, icon and
     * passengers.
     */
    public PredictedValue(String id, String type, String description, String value, String minValue, String preferencesIds,
                          String luxury, boolean selected, String json, boolean isPublic, boolean earlyPayment,
                          String vehicleId, String icon, String passengers) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.value = value;
        this.minValue = minValue;
        this.preferencesIds = preferencesIds;
        this.luxury = luxury;
        this.selected = selected;
        this.json = json;
        this.isPublic = isPublic;
        this.earlyPayment = earlyPayment;
        this.vehicleId = vehicleId;
        this.icon = icon;
        this.passengers = passengers;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    public String getValue() {
        return this.value;
    }

    public String getMinValue() {
        return this.minValue;
    }

    public String getPreferencesIds() {
        return this.preferencesIds;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getJson() {
        return this.json;
    }

    public boolean isPublic() {
        return this.isPublic;
    }

    public boolean isEarlyPayment() {
        return this.earlyPayment;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getPassengers() {
        return this.passengers;
    }

    public ServiceValue getServiceValue() {
        // Returns null until setServiceValue has been called.
        return this.serviceValue;
    }

    public void setServiceValue(ServiceValue serviceValue) {
        this.serviceValue = serviceValue;
    }
}
