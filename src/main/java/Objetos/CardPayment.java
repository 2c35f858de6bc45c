/*
 * Card payment record for a service. The constructor fixes eight strings, while the linked History
 * starts null and is attached later through setHistory. Callers of getHistory must therefore
 * handle null until that call has happened.
 */
package Objetos;

/* Pago con tarjeta de un servicio; id = order_id (id del servicio), history = su servicio del historial */
public class CardPayment {
    private String id;
    private String value;
    private String state;
    private String date;
    private String currency;
    private String franchise;
    private String card;
    private String description;
    /**
     * The only mutable field. It stays null until setHistory is called, and each later call
     * replaces it.
     */
    private History history;

    public CardPayment(String id, String value, String state, String date, String currency, String franchise,
                       String card, String description) {
        this.id = id;
        this.value = value;
        this.state = state;
        this.date = date;
        this.currency = currency;
        this.franchise = franchise;
        this.card = card;
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public String getState() {
        return this.state;
    }

    public String getDate() {
        return this.date;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getFranchise() {
        return this.franchise;
    }

    public String getCard() {
        return this.card;
    }

    public History getHistory() {
        return this.history;
    }

    public void setHistory(History history) {
        this.history = history;
    }
}
