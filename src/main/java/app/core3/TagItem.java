/*
 * Named tag; TagManager assigns tagId, which stays zero until then.
 */
package app.core3;

public final class TagItem {
    public final String name;
    public int tagId;

    public TagItem(String str) {
        this.name = str;
    }
}
