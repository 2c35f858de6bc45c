/*
 * Card helpers. franchiseId classifies a number by its prefix, franchiseIcon turns that id into a
 * bitmap, and the validate methods check a single form field or a whole CreditCard. validateStripe
 * combines the prefix, a length rule per franchise, the Luhn check, expiry and CVV length, so it
 * depends on franchiseId returning the same ids its switch tests. All methods are static and keep
 * no state.
 */
package Objetos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dormelor.citytaxi.R;

import java.util.Calendar;

/* FUNCIÓN: FRANQUICIAS Y VALIDACIONES DE TARJETAS DE CRÉDITO */
public class Payment {

    private static final int DESCONOCIDA = 0;
    private static final int VISA = 1;
    private static final int MASTERCARD = 2;
    private static final int AMEX = 3;
    private static final int DINERS = 4;
    private static final int DISCOVER = 5;
    private static final int JCB = 6;
    /**
     * Never returned by franchiseId. The cash icon appears only when a caller passes this id, 8,
     * to franchiseIcon directly.
     */
    private static final int EFECTIVO = 8;

    /* Franquicia según los primeros dígitos del número */
    public static int franchiseId(String numero) {
        // Non-digits are removed first, so "4111 1111-1111 1111" is read as 4111111111111111. The
        // patterns are then tried in order, and the first match wins. For example, "3782…" gives
        // AMEX and "2221…" gives MASTERCARD.
        String n = numero.replaceAll("\\D", "");
        if (n.matches("3[47].*")) {
            return AMEX;
        }
        if (n.matches("(36|38|30[0-5]).*")) {
            return DINERS;
        }
        if (n.matches("(6011|65|64[4-9]).*")) {
            return DISCOVER;
        }
        if (n.matches("35(2[89]|[3-8]\\d).*")) {
            return JCB;
        }
        // Covers the 51–55 block and the 2221–2720 range through 222[1-9], 22[3-9]x, 2[3-6]xx,
        // 27[01]x and 2720. So 2720 matches but 2721 does not.
        if (n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) {
            return MASTERCARD;
        }
        if (n.startsWith("4")) {
            return VISA;
        }
        // An empty string, or one with no digits such as "abc", ends here with 0.
        return DESCONOCIDA;
    }

    public static Bitmap verifyCardType(Context context, String numero) {
        return franchiseIcon(franchiseId(numero), context);
    }

    public static Bitmap franchiseIcon(int franchiseId, Context context) {
        int icono;
        switch (franchiseId) {
            case VISA: icono = R.drawable.visa; break;
            case MASTERCARD: icono = R.drawable.mastercard; break;
            case AMEX: icono = R.drawable.amex; break;
            case DINERS: icono = R.drawable.diners; break;
            case DISCOVER: icono = R.drawable.discover; break;
            case JCB: icono = R.drawable.jcb; break;
            case EFECTIVO: icono = R.drawable.cash; break;
            default: icono = R.drawable.default_card;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icono);
        if (bitmap == null) {
            // Recursos XML (vector o forma) no se decodifican: se dibujan sobre un bitmap
            Drawable drawable = ContextCompat.getDrawable(context, icono);
            // Intrinsic size is -1 for drawables with no fixed size. Clamping to 1 keeps
            // createBitmap from throwing on a zero or negative dimension.
            int ancho = Math.max(drawable.getIntrinsicWidth(), 1);
            int alto = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, ancho, alto);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /* Solo letras y espacios (vacío es válido mientras se escribe) */
    public static boolean validateNameRegex(String nombre) {
        // The * lets the empty string pass, along with any mix of Unicode letters and plain
        // spaces. Digits, hyphens, apostrophes and tabs fail, so "O'Neil" is rejected.
        return nombre.matches("[\\p{L} ]*");
    }

    /* Algoritmo de Luhn sobre 13 a 19 dígitos */
    public static boolean validateCard(String numero) {
        // Unlike franchiseId, this strips no separators, so "4111 1111 1111 1111" fails here.
        if (!numero.matches("\\d{13,19}")) {
            return false;
        }
        int suma = 0;
        boolean doble = false;
        // Walks from the rightmost digit and doubles every second one; a doubled digit above 9
        // loses 9 (7×2=14 becomes 5). Example: 4111111111111111 sums 8 undoubled ones, 7 doubled
        // ones (14) and the doubled 4 (8), for 30, so it passes.
        for (int i = numero.length() - 1; i >= 0; i--) {
            int digito = numero.charAt(i) - '0';
            if (doble) {
                digito *= 2;
                if (digito > 9) {
                    digito -= 9;
                }
            }
            suma += digito;
            doble = !doble;
        }
        return suma % 10 == 0;
    }

    /* La tarjeta vence al final del mes indicado */
    public static boolean validateDate(String month, String year) {
        // parseInt throws NumberFormatException on non-numeric input. It is not caught here,
        // although validateStripe catches it.
        int mes = Integer.parseInt(month.trim());
        int anio = Integer.parseInt(year.trim());
        if (mes < 1 || mes > 12) {
            return false;
        }
        Calendar hoy = Calendar.getInstance();
        int anioActual = hoy.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The current month still passes: in month 5
        // of this year, 5 passes and 4 fails. A two-digit year such as 27 is compared as year 27
        // and fails.
        return anio > anioActual || (anio == anioActual && mes >= hoy.get(Calendar.MONTH) + 1);
    }

    public static boolean validateName(String nombre) {
        String limpio = nombre.trim();
        // The name is trimmed first, so "  Al  " has length 2 and fails, while "Ana" passes.
        return limpio.length() >= 3 && validateNameRegex(limpio);
    }

    public static boolean validateCVV(String cvv) {
        // Accepts 3 or 4 digits whatever the franchise; validateStripe applies the stricter length
        // per franchise.
        return cvv.matches("\\d{3,4}");
    }

    /* Todos los campos presentes y con el formato esperado */
    public static boolean validateCreditCardData(CreditCard card) {
        try {
            // A null field throws NullPointerException, which is caught below and returns false.
            // Only formats are checked: the number is not Luhn-tested, and expirationYear must
            // have four digits, such as "2027".
            return card.primaryAccountNumber.matches("\\d+")
                    && card.expirationMonth.matches("\\d{1,2}")
                    && card.expirationYear.matches("\\d{4}")
                    && !card.cardHolderName.trim().isEmpty()
                    && card.cc.matches("[0-9A-Za-z-]+")
                    && card.cvv.matches("\\d+")
                    && card.phone.matches("\\+?\\d+");
        } catch (Exception e) {
            return false;
        }
    }

    /* Como Stripe: número válido con la longitud de su franquicia, fecha vigente y CVV de su franquicia */
    public static boolean validateStripe(CreditCard card) {
        try {
            String numero = card.primaryAccountNumber;
            int franquicia = franchiseId(numero);
            int largo = numero.length();
            boolean largoValido;
            switch (franquicia) {
                // largo counts the raw string, including any spaces. An unrecognised prefix
                // reaches default and fails outright.
                case AMEX: largoValido = largo == 15; break;
                case DINERS: largoValido = largo >= 14 && largo <= 16; break;
                case MASTERCARD: largoValido = largo == 16; break;
                case VISA: largoValido = largo == 13 || largo == 16 || largo == 19; break;
                case DISCOVER:
                case JCB: largoValido = largo >= 16 && largo <= 19; break;
                default: largoValido = false;
            }
            // Amex needs exactly 4 CVV digits; every other franchise needs exactly 3.
            int largoCvv = franquicia == AMEX ? 4 : 3;
            return largoValido && validateCard(numero)
                    && validateDate(card.expirationMonth, card.expirationYear)
                    && card.cvv.matches("\\d{" + largoCvv + "}");
        } catch (Exception e) {
            // Any exception makes the card invalid instead of propagating. Examples are a null
            // field or a non-numeric month reaching validateDate.
            return false;
        }
    }
}
