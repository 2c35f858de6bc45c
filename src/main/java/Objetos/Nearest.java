/*
 * One nearby driver, with display strings and an optional fare, all set in the constructor and
 * read through getters. distance and rating stay as text, so sorting or rounding them needs
 * parsing by the caller.
 */
package Objetos;

/* Conductor cercano; predictedValue es null cuando no hay tarifa calculada para su tipo de vehículo */
public class Nearest {
    private String id;
    private String name;
    private String sideNumber;
    private String licensePlate;
    private String distance;
    private String rating;
    private String photo;
    private String carReference;
    /**
     * Held by reference, so changes made through setSelected or setServiceValue on the same
     * PredictedValue show through getPredictedValue.
     */
    private PredictedValue predictedValue;

    public Nearest(String id, String name, String sideNumber, String licensePlate, String distance, String rating,
                   String photo, String carReference, PredictedValue predictedValue) {
        this.id = id;
        this.name = name;
        this.sideNumber = sideNumber;
        this.licensePlate = licensePlate;
        this.distance = distance;
        this.rating = rating;
        this.photo = photo;
        this.carReference = carReference;
        this.predictedValue = predictedValue;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSideNumber() {
        return this.sideNumber;
    }

    public String getLicensePlate() {
        return this.licensePlate;
    }

    public String getDistance() {
        return this.distance;
    }

    public String getRating() {
        return this.rating;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getCarReference() {
        return this.carReference;
    }

    /**
     * May return null, so check before reading value or minValue.
     */
    public PredictedValue getPredictedValue() {
        return this.predictedValue;
    }
}
