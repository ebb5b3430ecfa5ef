/*
 * Represents a file attached to a test, keyed by test id plus file name as getPK shows. The file
 * field is reported under the name FileName, and the file is the single prepared-statement
 * parameter.
 */
package entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDocument extends Entity {
    public long dbTestId;
    public String dbFileName;
    public String dbFileDescription;
    public File dbFileData;

    @Override
    public String getPK() {
        return "(TestId = " + dbTestId + ", FileName = " + dbFileName + ")";
    }

    @Override
    public String getAdditionalInfoFieldName(String javaFieldName) {
        if ("dbFileData".equals(javaFieldName)) return "FileName";
        return super.getAdditionalInfoFieldName(javaFieldName);
    }

    @Override
    public List<Object> getPreparedStatementParameters() {
        // Only dbFileData goes in, so the list always has exactly one element, which is null while
        // no file is set.
        List<Object> l = new ArrayList<Object>();
        l.add(dbFileData);
        return l;
    }

    public File getFileData() {
        return dbFileData;
    }

    public void setFileData(File fileData) {
        this.dbFileData = fileData;
    }
}
