package WelveVex;

/**
 * The base of the option and value objects the components copy: it makes them cloneable, so a
 * subclass's clone returns a field-by-field copy through super.clone().
 */
public abstract class AbstractOptions implements Cloneable {
}
