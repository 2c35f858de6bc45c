/*
 * Immutable holder for one voucher: its code, its expiration date, and the start and end times of
 * its valid schedule, all kept as the strings the constructor received.
 */
package Objetos;

public class Voucher {
    private String code;
    private String expirationDate;
    private String startTime;
    private String endTime;

    public Voucher(String code, String expirationDate, String startTime, String endTime) {
        this.code = code;
        this.expirationDate = expirationDate;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getCode() {
        return this.code;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }
}
