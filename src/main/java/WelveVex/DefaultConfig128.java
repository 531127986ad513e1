package WelveVex;

class DefaultConfig128 extends BinaryField {
    public DefaultConfig128() {
        // The fixed size for this field type.
        this.size = 128;
    }
}
