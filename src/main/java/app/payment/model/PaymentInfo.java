package app.payment.model;

/**
 * What a payment asks: an amount in the currency's smallest unit (cents) and the currency code.
 */
public class PaymentInfo {

    private final int amount;
    private final String currency;

    public PaymentInfo(int amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
