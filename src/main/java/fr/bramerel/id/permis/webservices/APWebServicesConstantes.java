/*
 * Holds the backend base URL and the relative paths that the web-service classes append to it to
 * form request URLs.
 */
package fr.bramerel.id.permis.webservices;

/**
 * The fields are public static and not final, so assigning one at runtime changes every URL built
 * after that.
 */
public class APWebServicesConstantes {

    /**
     * Each path is concatenated directly after this value, so its trailing slash is what separates
     * host and path; a path beginning with "/" would produce a double slash.
     */
    public static String kURLHost = "https://backend.example/";
    public static String kFluxToken = "braintree";
    public static String kFluxValidatePayment = "commande/ipn";
    public static String kFluxValidatePaymentCreditCard = "stripe";
    public static String kFluxUpdatepaymentstatus ="stripe/updatepaymentstatus";

    public static String kFluxPostNonce = "braintree/ipn/";
    /**
     * Trailing slashes differ between paths and are sent exactly as written, so kURLHost plus
     * kFluxCodePromo ends in "promo/" while kFluxAuthenticate ends without one.
     */
    public static String kFluxCodePromo = "promo/";
    public static String kFluxLogin = "connection/";
    public static String kFluxLoginFB = "facebook/";
    public static String kFluxLoginLI = "linkedin/";
    public static String kFluxAuthenticate = "connection/authenticate";
    public static String kFluxUpdateMail = "inscription/update";
    public static String kFluxInscription = "inscription/";
    public static String kFluxForgottenPassword = "connection/passlost/";
    public static String kFluxCommandeInput = "commande/init";
    public static String kFluxAddCommande = "commande/test_envoi";
    public static String kFluxCommandeGratuite = "commande/envoi";
    public static String kFluxCommandeDelete = "commande/delete/";
    public static String kFluxMiseAJourPhoto = "commande/miseajourPhoto";
    public static String kFluxMiseAJourSigna = "commande/miseajourSignature";
    public static String kFluxCommandeGetPlaquette = "commande/getplaquette";
    public static String kFluxCommandes = "commande/";
    public static String kFluxCommandeMiseAJour = "commande/miseajour";
    public static String kFluxPrix = "commande/prix";



}
