/*
 * Checked exception with no fields, messages or behaviour of its own.
 */
package unnamed;

public final class ConfigException extends Exception {}
