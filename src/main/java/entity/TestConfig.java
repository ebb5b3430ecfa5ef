/*
 * Holds protocol display settings for a test. getTestId reports dbTestId, while getPK formats the
 * inherited dbId.
 */
package entity;

/**
 * A tuple of a table TestConfig.
 *
 */
@Deprecated
public class TestConfig extends Entity {
	public long dbTestId;
	public boolean ShowProtocolAtEnd;
	public String ProtocolHeader;
	public String ProtocolFooter;

	@Override
	public long getTestId() {
		return dbTestId;
	}

    @Override
    public String getPK() {
        return "(TestId = " + dbId + ")";
    }
}
