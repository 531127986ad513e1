/*
 * Turns strictTag off on construction and calls adoptTag when finishing.
 */
package WelveVex;

class AnyTagDecoder extends BerDecoder {

    public AnyTagDecoder() {
        this.strictTag = false;
    }

    @Override
    protected void finish() {
        adoptTag();
    }
}
