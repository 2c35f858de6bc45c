/*
 * Mutable record of card and payer details, built through create, which tidies the number and the
 * month.
 */
package Objetos;

public class CreditCard {

    public String primaryAccountNumber;
    public String expirationMonth;
    public String expirationYear;
    public String cardHolderName;
    public String cc;
    public String cvv;
    public String phone;

    /**
     * Note the argument order: year comes before month. Spaces are removed from the number, so
     * "4111 1111" becomes "41111111". A one-character month gets a leading zero, so "7" becomes
     * "07", while "12" stays as it is. Null number or month strings throw.
     */
    public static CreditCard create(String primaryAccountNumber, String expirationYear, String expirationMonth, String cardHolderName, String cc, String cvv, String phone) {
        CreditCard model = new CreditCard();
        model.primaryAccountNumber = primaryAccountNumber.replaceAll("\\s+", "");
        if (expirationMonth.length() < 2) {
            model.expirationMonth = "0" + expirationMonth;
        } else {
            model.expirationMonth = expirationMonth;
        }

        model.expirationYear = expirationYear;
        model.cardHolderName = cardHolderName;
        model.cc = cc;
        model.cvv = cvv;
        model.phone = phone;

        return model;
    }
}
