/*
 * A message of the field worker's discussion with the office, as listed by the contractor
 * discussion endpoints and posted by RequestWrapper.addContractorDiscussion. Stored in
 * "contractor_discussion".
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "contractor_discussion")
public class ContractorDiscussion {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("user_message")
    @DatabaseField(columnName = "user_message")
    private String user_message;

    public ContractorDiscussion() {
    }

    public String getUser_message() {
        return user_message;
    }
}
