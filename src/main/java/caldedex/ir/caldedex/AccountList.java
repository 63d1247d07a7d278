package caldedex.ir.caldedex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One business of the logged-in user: its id, its company token (sent as the Token header of the
 * admin calls) and its title; RandomId is the number that its public page is opened with.
 */
public class AccountList implements Parcelable {
    @SerializedName("Id")
    private int Id;

    @SerializedName("Token")
    private String Token;

    @SerializedName("Title")
    private String Title;

    @SerializedName("RandomId")
    private int RandomId;

    public AccountList() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: Id, Token, Title, RandomId.
     * Changing one side without the other shifts every later field.
     */
    protected AccountList(Parcel in) {
        Id = in.readInt();
        Token = in.readString();
        Title = in.readString();
        RandomId = in.readInt();
    }

    public int getId() {
        return Id;
    }

    public String getToken() {
        return Token;
    }

    public String getTitle() {
        return Title;
    }

    public int getRandomId() {
        return RandomId;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(Id);
        dest.writeString(Token);
        dest.writeString(Title);
        dest.writeInt(RandomId);
    }

    public static final Creator<AccountList> CREATOR = new Creator<AccountList>() {
        @Override
        public AccountList createFromParcel(Parcel in) {
            return new AccountList(in);
        }

        @Override
        public AccountList[] newArray(int size) {
            return new AccountList[size];
        }
    };

    /**
     * The account spinner shows the title.
     */
    @Override
    public String toString() {
        return Title;
    }
}
