package entity;

/**
 * A tuple of a table "PersonDefaultDescription".
 *
 */
public class PersonDefaultDescription extends Entity {
	public String dbDescription;
	public String dbRole;

    /**
     * Identified by its own ID alone, not by role.
     */
    @Override
    public String getPK() {
        return "(PersonDefaultDescription-ID = " + getDbIdX() + ")";
    }
}
