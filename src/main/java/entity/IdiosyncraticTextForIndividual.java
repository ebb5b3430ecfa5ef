package entity;

/**
 * Ein individuell zugeordneter freier Text.
 */
public class IdiosyncraticTextForIndividual extends Entity {
    public long dbTestId;
    public long dbIdioNo;
    public long dbPersonId;
    public long dbTestRepetitionId;
    public String dbText;

    // Die Repräsentation (:= Kurzform) liefert nur den Text
    @Override public String toString() {
        return dbText;
    }

    /**
     * Identifies the row by its own ID only, not by test, person or repetition.
     */
    @Override
    public String getPK() {
        return "Idio-ID = " + getDbIdX();
    }
}
