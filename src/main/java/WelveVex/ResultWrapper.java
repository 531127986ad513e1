package WelveVex;

/**
 * Hands on a cursor as a statement result: every call goes to the wrapped cursor.
 */
class ResultWrapper extends ForwardingCursor {

    public ResultWrapper(Cursor2 delegate) {
        super(delegate);
    }
}
