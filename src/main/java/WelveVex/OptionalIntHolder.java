/*
 * Holds one int that starts at -1 until setValue replaces it. Subclasses read the field directly.
 */
package WelveVex;

abstract class OptionalIntHolder {

    protected int value;

    protected OptionalIntHolder() {
        this.value = -1;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
