/*
 * Holds the data of one order as plain mutable fields: customer name, contact details, postal
 * address, photo and signature files, two Base64 plaquette strings, and several payment and status
 * values. The class has no logic. Each field has a getter and setter that store or return the
 * value exactly as given, with no validation. Until a setter runs, int fields read 0, booleans
 * read false, and String and File fields read null.
 */
package fr.bramerel.id.permis.models;

import java.io.File;

public class APCommande {

    // MARK:- Constructeur(s)

    public APCommande() {
        super();
    }

    // MAKR:- Champs(s)

    private String codePhoto;
    private String datePrise;
    /**
     * Reads 0 until set, so 0 cannot be told apart from an identifier that was never assigned.
     */
    private int documentId;
    private String email;
    private String nom;
    private boolean paiementOK;
    private String prenom;
    private String statutEphoto;
    private String telephone;
    /**
     * Both File fields keep the reference passed to their setter; nothing checks that the file
     * exists.
     */
    private File image;
    private File signature;
    private String codePostal;
    private String ville;
    private String adresse;
    /**
     * Any int is accepted here, and no allowed set of values is enforced.
     */
    private int typeEnvoi;
    /**
     * Kept as text only; this class never decodes it.
     */
    private String plaquetteBase64;
    /**
     * These two flags are ints rather than booleans, so callers can store any value, not just 0 or
     * 1.
     */
    private int photoOk;
    private int signaOk;
    /**
     * Unlike codePhoto, which is a String, this one is an int.
     */
    private int code2Photo;
    private String plaquette2Base64;
    /**
     * Separate from paiementOK; setting one does not change the other.
     */
    private boolean gratuit;

    // MARK:- Accessor(s)

    public String getCodePhoto() {
        return codePhoto;
    }

    public void setCodePhoto(String codePhoto) {
        this.codePhoto = codePhoto;
    }

    public String getDatePrise() {
        return datePrise;
    }

    public void setDatePrise(String datePrise) {
        this.datePrise = datePrise;
    }

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public boolean isPaiementOK() {
        return paiementOK;
    }

    public void setPaiementOK(boolean paiementOK) {
        this.paiementOK = paiementOK;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getStatutEphoto() {
        return statutEphoto;
    }

    public void setStatutEphoto(String statutEphoto) {
        this.statutEphoto = statutEphoto;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public File getSignature() {
        return signature;
    }

    public void setSignature(File signature) {
        this.signature = signature;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public int getTypeEnvoi() {
        return typeEnvoi;
    }

    public void setTypeEnvoi(int typeEnvoi) {
        this.typeEnvoi = typeEnvoi;
    }

    public int getPhotoOk() {
        return photoOk;
    }

    public void setPhotoOk(int photoOk) {
        this.photoOk = photoOk;
    }

    public int getSignaOk() {
        return signaOk;
    }

    public void setSignaOk(int signaOk) {
        this.signaOk = signaOk;
    }

    public String getPlaquetteBase64() {
        return plaquetteBase64;
    }

    public void setPlaquetteBase64(String plaquetteBase64) {
        this.plaquetteBase64 = plaquetteBase64;
    }

    public int getCode2Photo() {
        return code2Photo;
    }

    public void setCode2Photo(int code2Photo) {
        this.code2Photo = code2Photo;
    }

    public String getPlaquette2Base64() {
        return plaquette2Base64;
    }

    public void setPlaquette2Base64(String plaquette2Base64) {
        this.plaquette2Base64 = plaquette2Base64;
    }

    public boolean isGratuit() {
        return gratuit;
    }

    public void setGratuit(boolean gratuit) {
        this.gratuit = gratuit;
    }
}
