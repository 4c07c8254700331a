/*
 * A message of the field worker's discussion with the office, as listed by the contractor
 * discussion endpoints and posted by RequestWrapper.addContractorDiscussion. Stored in
 * "contractor_discussion".
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "contractor_discussion")
public class ContractorDiscussion {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("user_message")
    @DatabaseField(columnName = "user_message")
    private String user_message;

    /** Who wrote it: the office user's or the field worker's name. */
    @SerializedName("username")
    @DatabaseField(columnName = "username")
    private String username;

    @SerializedName("created")
    @DatabaseField(columnName = "created")
    private String created;

    /** The replies under the message, as the list endpoint sends them. */
    @SerializedName("replies")
    private ArrayList<ContractorDiscussion> replies;

    public ContractorDiscussion() {
    }

    public Integer getId() {
        return id;
    }

    public String getUser_message() {
        return user_message;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public String getUsername() {
        return username;
    }

    public String getCreated() {
        return created;
    }

    public ArrayList<ContractorDiscussion> getReplies() {
        if (replies == null)
            replies = new ArrayList<>();
        return replies;
    }
}
