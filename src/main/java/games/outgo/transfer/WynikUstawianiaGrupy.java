/*
 * Carries the result of setting a group: a message, a blad flag marking failure, and a uniqueId
 * that can be attached afterwards.
 */
package games.outgo.transfer;

public class WynikUstawianiaGrupy {
    /**
     * Starts as the empty string, not null, so getUniqueId returns null only if setUniqueId was
     * given null.
     */
    private String uniqueId = "";
    
    /**
     * message and blad are package-private, so other classes in games.outgo.transfer can reach
     * them directly as well as through the accessors.
     */
    String message;
    boolean blad;
    
    public WynikUstawianiaGrupy(String message, boolean blad) {
        this.message = message;
        this.blad = blad;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isBlad() {
        return blad;
    }

    public void setBlad(boolean blad) {
        this.blad = blad;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
