/*
 * Wraps one ConfigValue; the constructor always sets isNullable to false.
 */
package unnamed;

public final class ConfigHolder {
    public final ConfigValue value;

    public final boolean isNullable;

    public ConfigHolder(ConfigValue value) {
        this.value = value;
        this.isNullable = false;
    }

}
