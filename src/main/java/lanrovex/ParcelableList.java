package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables handed across the manager binder in one piece.
 */
public class ParcelableList<T> implements Parcelable {

    private final List<T> list;

    public ParcelableList(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    /**
     * Refills this list from a parcel written by writeToParcel (an in-out argument's answer).
     */
    public void readFromParcel(Parcel in) {
        list.clear();
        in.readList(list, ParcelableList.class.getClassLoader());
    }

    public static final Creator<ParcelableList> CREATOR = new Creator<ParcelableList>() {
        @Override
        public ParcelableList createFromParcel(Parcel in) {
            ArrayList list = new ArrayList();
            in.readList(list, ParcelableList.class.getClassLoader());
            return new ParcelableList(list);
        }

        @Override
        public ParcelableList[] newArray(int size) {
            return new ParcelableList[size];
        }
    };
}
