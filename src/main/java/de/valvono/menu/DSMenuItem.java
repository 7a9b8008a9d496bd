/*
 * Mutable value object for one menu entry, the element type returned by
 * DSMenuConfiguration.getMenuItems. Equality and hashing use only ident, destination and type, so
 * two items that differ only in data or icon file name count as equal.
 */
package de.valvono.menu;

public class DSMenuItem {

    private String mIdent;
    private String mDestination;
    private String mType;
    private String mData;
    private String mIconFilename;


    /**
     * Stores all five values as given, and nulls are accepted. toString prints a null field as
     * "null".
     */
    public DSMenuItem(String ident, String destination, String type, String data, String iconFilename) {
        mIdent = ident;
        mDestination = destination;
        mType = type;
        mData = data;
        mIconFilename = iconFilename;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DSMenuItem that = (DSMenuItem) o;

        // A field pair matches when both are null or equals holds, and the first mismatch returns
        // false.
        if (mDestination != null ? !mDestination.equals(that.mDestination) : that
                .mDestination != null) return false;
        if (mIdent != null ? !mIdent.equals(that.mIdent) : that.mIdent != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    public String getData() {
        return mData;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getIconFilename() {
        return mIconFilename;
    }

    public String getIdent() {
        return mIdent;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 31 multiplier, so equal items hash
        // alike. A null field adds 0.
        int result = mIdent != null ? mIdent.hashCode() : 0;
        result = 31 * result + (mDestination != null ? mDestination.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    public void setIconFilename(String iconFilename) {
        mIconFilename = iconFilename;
    }

    public void setIdent(String ident) {
        mIdent = ident;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "DSMenuItem{" + "ident='" + mIdent + '\'' + ", destination='" + mDestination + '\''
                + ", type='" + mType + '\'' + '}';
    }
}
