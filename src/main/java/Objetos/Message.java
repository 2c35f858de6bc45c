/*
 * Chat message holder: five strings set once in the constructor and returned unchanged by the
 * getters.
 */
package Objetos;

/* Mensaje del chat de un servicio; sender "1" = enviado por el usuario, "0" = recibido del conductor */
public class Message {
    private String serviceId;
    private String message;
    private String date;
    /**
     * Kept as the raw string, so callers compare it with "1" or "0" using string equality. Any
     * other value is passed through unchanged.
     */
    private String sender;
    private String receiver;

    public Message(String serviceId, String message, String date, String sender, String receiver) {
        this.serviceId = serviceId;
        this.message = message;
        this.date = date;
        this.sender = sender;
        this.receiver = receiver;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getMessage() {
        return this.message;
    }

    public String getDate() {
        return this.date;
    }

    public String getSender() {
        return this.sender;
    }

    public String getReceiver() {
        return this.receiver;
    }
}
