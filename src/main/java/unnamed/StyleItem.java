package unnamed;

/**
 * One entry of the sign-in screens' theme: the resource it themes (id), how (type: color,
 * drawable, tint_drawable, selector) and with what (value: a color or a drawable name). An empty
 * value leaves the resource as it is.
 */
public class StyleItem {

    private final String mId;
    private final String mType;
    private final String mValue;

    public StyleItem(String id, String type, String value) {
        mId = id;
        mType = type;
        mValue = value;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    /** An item with nothing to apply. */
    public boolean isInvalid() {
        return mValue == null || mValue.length() == 0;
    }
}
