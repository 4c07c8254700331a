/*
 * A photo attached to a question's answer: the server's compressed image URL, or the local path of
 * a photo just taken. Arrives inside an answer's "answer_attachment" list and is stored in the
 * "answer_attachment" table by its answer id.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "answer_attachment")
public class AnswerAttachment {

    public static final String KEY_ANSWER_ID = "answer_id";

    /**
     * The server id when there is one; a photo added on the device gets a local id on insert.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    @SerializedName("answer_id")
    @DatabaseField(columnName = KEY_ANSWER_ID, index = true)
    private int answer_id;

    @SerializedName("compressed_file")
    @DatabaseField(columnName = "compressed_file")
    private String compressed_file;

    public AnswerAttachment() {
    }

    public String getCompressed_file() {
        return compressed_file;
    }

    public void setCompressed_file(String compressed_file) {
        this.compressed_file = compressed_file;
    }

    public void setAnswer_id(int answer_id) {
        this.answer_id = answer_id;
    }
}
