/*
 * Plain holder of payment values. Only typeEnvoi and amount have setters; the other six fields
 * have getters only, so the code here gives them no value other than their defaults.
 */
package fr.bramerel.id.permis.models;

/**
 * Payment details sent to the order web services. Unset fields stay null or 0.
 */
public class APPayment {

    private String createTime;
    private String trans;
    private String intent;
    private String state;
    /**
     * Primitive int, so it reads 0, not null, until setTypeEnvoi is called.
     */
    private int typeEnvoi;
    /**
     * Kept as a String, so no number formatting or rounding happens here.
     */
    private String amount;
    private String token;
    private String nonce;

    public String getCreateTime() {
        return createTime;
    }

    public String getTrans() {
        return trans;
    }

    public String getIntent() {
        return intent;
    }

    public String getState() {
        return state;
    }

    public int getTypeEnvoi() {
        return typeEnvoi;
    }

    public void setTypeEnvoi(int typeEnvoi) {
        this.typeEnvoi = typeEnvoi;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getToken() {
        return token;
    }

    public String getNonce() {
        return nonce;
    }
}
