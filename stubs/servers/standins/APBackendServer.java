// Stand-in for the app's backend web service (APWebServicesConstantes.kURLHost), which cannot be
// had here. It keeps real state while it runs (accounts, promo codes, prices, orders with their
// photo and signature files) and serves every kFlux... endpoint in the shapes the app parses.
// Billing is not rebuilt: its payment endpoints (stripe, braintree, braintree/ipn, commande/ipn)
// always answer unpaid (error 5). One back-office action, backoffice/statut, sets an order's
// photoOK / signaOK / Code2PhotoOK as staff do after checking; the app never calls it.
// Error codes: 1 e-mail already used, 2 unknown e-mail or account, 3 wrong password,
// 4 missing field, 5 payment refused, 6 unknown order, 7 unknown promo code.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APBackendServer extends HttpStandIn {

    public static class Compte {
        public int id;
        public String email;
        public String password;
    }

    public static class Commande {
        public int documentId;
        public int clientId;
        public int typeEnvois;
        public int linkedDocumentId;
        public Map<String, String> champs = new HashMap<>();
        public boolean paiementOK;
        public int photoOK;
        public int signaOK;
        public int code2PhotoOK = -1;
        public String datePrise = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        public byte[] photo;
        public byte[] signature;
        public boolean supprimee;
    }

    public final Map<String, Compte> comptes = new LinkedHashMap<>();
    public final Map<Integer, Commande> commandes = new LinkedHashMap<>();
    /** Price of each order type (typeEnvois): 2 post, 3 control, 5 licence, 6 second code. */
    public final Map<Integer, Integer> prix = new LinkedHashMap<>();
    /** Promo codes: code -> {promo_id, montant, actif}; actif 0 is a code still in use. */
    public final Map<String, int[]> promos = new HashMap<>();
    /** Every path asked, in order. */
    public final List<String> requetes = new ArrayList<>();
    private int nextClientId = 1;
    private int nextDocumentId = 1000;

    public APBackendServer() {
        prix.put(2, 9);
        prix.put(3, 5);
        prix.put(5, 25);
        prix.put(6, 10);
        promos.put("BIENVENUE", new int[]{1, 3, 0});
        promos.put("ANCIEN", new int[]{2, 3, 1});
        promos.put("promogratuitehidden", new int[]{3, 25, 0});
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        requetes.add(path);
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> p = parameters(exchange, files);
        Object answer;
        if (path.startsWith("commande/delete/")) {
            Commande commande = commandes.get(Integer.parseInt(path.substring("commande/delete/".length())));
            if (commande == null) {
                answer = error(6);
            } else {
                commande.supprimee = true;
                answer = ok();
            }
        } else {
            answer = route(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, p, files);
        }
        if (answer == null) {
            reply(exchange, 404, "application/json", error(4).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException, IOException {
        switch (path) {
            case "inscription":
                if (comptes.containsKey(p.get("email"))) {
                    return error(1);
                }
                return ok().put("client_id", creerCompte(p.get("email"), p.get("password")).id);
            case "connection":
            case "connection/authenticate": {
                Compte compte = comptes.get(p.get("email"));
                if (compte == null) {
                    return error(2);
                }
                if (compte.password == null || !compte.password.equals(p.get("password"))) {
                    return error(3);
                }
                return ok().put("client_id", compte.id);
            }
            case "connection/passlost":
                return comptes.containsKey(p.get("email")) ? ok() : error(2);
            case "facebook":
            case "linkedin": {
                if (p.get("email") == null || p.get("email").isEmpty()) {
                    return error(4);
                }
                Compte compte = comptes.get(p.get("email"));
                return ok().put("client_id", (compte != null ? compte : creerCompte(p.get("email"), null)).id);
            }
            case "inscription/update":
                return changerEmail(p.get("IdClient"), p.get("emailClient"));
            case "commande/prix": {
                JSONArray liste = new JSONArray();
                for (Map.Entry<Integer, Integer> entry : prix.entrySet()) {
                    liste.put(new JSONObject().put("typeEnvois", entry.getKey()).put("prix", entry.getValue()));
                }
                return liste;
            }
            case "promo": {
                int[] promo = promos.get(p.get("code"));
                if (promo == null) {
                    return error(7);
                }
                return ok().put("promo_id", promo[0]).put("montant", promo[1]).put("actif", promo[2]);
            }
            case "commande/envoi":
            case "commande/test_envoi": {
                Compte compte = compteParId(p.get("client_id"));
                if (compte == null) {
                    return error(2);
                }
                Commande commande = creerCommande(compte.id, entier(p.get("typeEnvois"), 1));
                commande.paiementOK = true;
                return ok().put("document_id", commande.documentId);
            }
            case "commande/init": {
                Compte compte = compteParId(p.get("client_id"));
                if (compte == null) {
                    return error(2);
                }
                Commande commande = creerCommande(compte.id, entier(p.get("typeEnvois"), 0));
                commande.linkedDocumentId = entier(p.get("linked_documentId"), 0);
                commande.champs.putAll(p);
                commande.photo = files.get("photo");
                commande.signature = files.get("signature");
                if (entier(p.get("amount"), -1) == 0 && commandes.containsKey(commande.linkedDocumentId)) {
                    payer(commande);
                }
                return ok().put("document_id", commande.documentId)
                        .put("client_secret", "pi_" + commande.documentId + "_secret_" + Long.toHexString(System.nanoTime()));
            }
            case "commande/miseajour": {
                Commande commande = commandes.get(entier(p.get("document_id"), 0));
                if (commande == null) {
                    return error(6);
                }
                commande.champs.putAll(p);
                if (files.containsKey("photo")) {
                    commande.photo = files.get("photo");
                }
                if (files.containsKey("signature")) {
                    commande.signature = files.get("signature");
                }
                return ok().put("document_id", commande.documentId);
            }
            case "commande/miseajourPhoto":
            case "commande/miseajourSignature": {
                Commande commande = commandes.get(entier(p.get("document_id"), 0));
                boolean photo = path.endsWith("Photo");
                byte[] fichier = files.get(photo ? "photo" : "signature");
                if (commande == null) {
                    return error(6);
                }
                if (fichier == null || fichier.length == 0) {
                    return error(4);
                }
                if (photo) {
                    commande.photo = fichier;
                    commande.photoOK = 0;
                } else {
                    commande.signature = fichier;
                    commande.signaOK = 0;
                }
                return ok();
            }
            case "commande": {
                JSONArray liste = new JSONArray();
                for (Commande commande : commandesDuClient(entier(p.get("client_id"), -1))) {
                    // A second code shows on the order it is linked to, not as a row of its own.
                    if (commande.typeEnvois != 6) {
                        liste.put(json(commande));
                    }
                }
                return liste;
            }
            case "commande/getplaquette": {
                Commande commande = commandes.get(entier(p.get("document_id"), 0));
                if (commande == null) {
                    return error(6);
                }
                boolean prete = commande.photo != null && (commande.typeEnvois <= 2 || commande.photoOK == 1);
                return ok().put("plaquette", prete ? plaquette(commande.photo) : JSONObject.NULL)
                        .put("plaquette2", prete && commande.code2PhotoOK == 1 ? plaquette(commande.photo) : JSONObject.NULL);
            }
            case "stripe/updatepaymentstatus": {
                Commande commande = commandes.get(entier(p.get("document_id"), 0));
                if (commande == null) {
                    return error(6);
                }
                payer(commande);
                return ok().put("document_id", commande.documentId);
            }
            case "stripe":
            case "braintree":
            case "braintree/ipn":
            case "commande/ipn":
                return error(5);
            case "backoffice/statut": {
                Commande commande = commandes.get(entier(p.get("document_id"), 0));
                if (commande == null) {
                    return error(6);
                }
                statut(commande.documentId, entier(p.get("photoOK"), commande.photoOK),
                        entier(p.get("signaOK"), commande.signaOK), entier(p.get("Code2PhotoOK"), commande.code2PhotoOK));
                return ok();
            }
            default:
                return null;
        }
    }

    /** The back-office check of an order: 0 waiting, 1 accepted, 2 refused, 5 cancelled. */
    public synchronized void statut(int documentId, int photoOK, int signaOK, int code2PhotoOK) {
        Commande commande = commandes.get(documentId);
        commande.photoOK = photoOK;
        commande.signaOK = signaOK;
        commande.code2PhotoOK = code2PhotoOK;
    }

    /** Records an order as paid; the order a second code is linked to then waits for its second code. */
    private void payer(Commande commande) {
        commande.paiementOK = true;
        Commande liee = commandes.get(commande.linkedDocumentId);
        if (liee != null) {
            liee.code2PhotoOK = 0;
        }
    }

    public synchronized List<Commande> commandesDuClient(int clientId) {
        List<Commande> liste = new ArrayList<>();
        for (Commande commande : commandes.values()) {
            if (commande.clientId == clientId && !commande.supprimee) {
                liste.add(commande);
            }
        }
        return liste;
    }

    private Compte creerCompte(String email, String password) {
        Compte compte = new Compte();
        compte.id = nextClientId++;
        compte.email = email;
        compte.password = password;
        comptes.put(email, compte);
        return compte;
    }

    private Object changerEmail(String idClient, String email) throws JSONException {
        Compte compte = compteParId(idClient);
        if (compte == null) {
            return error(2);
        }
        if (comptes.containsKey(email)) {
            return error(1);
        }
        comptes.remove(compte.email);
        compte.email = email;
        comptes.put(email, compte);
        return ok().put("client_id", compte.id);
    }

    private Compte compteParId(String id) {
        for (Compte compte : comptes.values()) {
            if (String.valueOf(compte.id).equals(id)) {
                return compte;
            }
        }
        return null;
    }

    private Commande creerCommande(int clientId, int typeEnvois) {
        Commande commande = new Commande();
        commande.documentId = nextDocumentId++;
        commande.clientId = clientId;
        commande.typeEnvois = typeEnvois;
        commandes.put(commande.documentId, commande);
        return commande;
    }

    private JSONObject json(Commande commande) throws JSONException {
        Map<String, String> c = commande.champs;
        return new JSONObject()
                .put("codePhoto", commande.photoOK == 1 ? "EPH" + commande.documentId : "")
                .put("datePrise", commande.datePrise)
                .put("document_id", commande.documentId)
                .put("email", c.containsKey("email") ? c.get("email") : emailDuClient(commande.clientId))
                .put("nom", c.getOrDefault("nom", ""))
                .put("paiementOK", commande.paiementOK)
                .put("prenom", c.getOrDefault("prenom", ""))
                .put("statutEphoto", commande.photoOK == 1 ? "valide" : "en_attente")
                .put("telephone", c.getOrDefault("telephone", ""))
                .put("typeEnvois", commande.typeEnvois)
                .put("photoOK", commande.photoOK)
                .put("signaOK", commande.signaOK)
                .put("Code2PhotoOK", commande.code2PhotoOK);
    }

    private String emailDuClient(int clientId) {
        Compte compte = compteParId(String.valueOf(clientId));
        return compte != null ? compte.email : "";
    }

    /** A print sheet: four copies of the order's photo side by side on white, as base64 JPEG. */
    private static String plaquette(byte[] photo) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        BufferedImage planche = new BufferedImage(4 * 140 + 50, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = planche.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, planche.getWidth(), planche.getHeight());
        for (int i = 0; i < 4 && image != null; i++) {
            graphics.drawImage(image, 10 + i * 150, 10, 140, 180, null);
        }
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(planche, "jpg", jpeg);
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }

    private static int entier(String value, int defaut) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaut;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", code);
    }
}
