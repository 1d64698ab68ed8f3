/*
 * Holds a tag name, and every instance reports the same fixed key identifier.
 */
package unnamed;

public final class TaggedKey implements Keyed {

    public final String tagName;

    public TaggedKey(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public final int keyId() {
        return 1852994675;
    }
}
