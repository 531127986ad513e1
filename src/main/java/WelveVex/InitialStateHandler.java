package WelveVex;

/**
 * Decoder that accepts loose tags and adopts the read tag when it finishes.
 */
class InitialStateHandler extends BerDecoder {

    public InitialStateHandler() {
        this.strictTag = false;
    }

    @Override
    protected void finish() {
        adoptTag();
    }
}
