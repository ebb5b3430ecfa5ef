/*
 * Represents a named person in one role within a test, such as user, interviewer, proband, topic
 * or repetition. role2Description maps a role code to the label that the given test configures for
 * it.
 */
package entity;

/**
 * A tuple of a table "Person".
 *
 */
public class Person extends Entity {
    public Person() {}

    public Person(String dbName, String dbRole, Test test) {
        this.dbName = dbName;
        this.dbRole = dbRole;
        // Only the test's id is kept, and test must not be null here.
        this.dbTestId = test.dbId;
    }
    public static String USER = "NUTZER";
    public static String INTERVIEWER = "INTER";
    public static String PROBAND = "PROB";
    public static String TOPIC = "GEGENSTAND";
    public static String REPETITION = "WIEDERHOLUNG";

	public String dbName;
	public String dbRole;
    public long dbTestId;

	@Override public String toString() {
		return dbName;
	}

    public static String role2Description(Test test, String role) {
        if (Person.USER.equals(role)) return test.dbUserDescription;
        else if (Person.INTERVIEWER.equals(role)) return test.dbInterviewerDescription;
        else if (Person.PROBAND.equals(role)) return test.dbProbandDescription;
        else if (Person.TOPIC.equals(role)) return test.dbTopicDescription;
        else if (Person.REPETITION.equals(role)) return test.dbRepetitionDescription;
        // Role codes that match none of the five constants, including null, come back wrapped in
        // angle brackets, so 'X' gives '<X>'.
        return "<" + role + ">";
    }

    @Override
    public String getPK() {
        return "(Person-ID = " + getDbIdX() + ")";
    }
}
