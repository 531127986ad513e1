/*
 * Callback contract for a request's lifecycle: most events carry the Segment they concern, while
 * the rest set host and password, deliver an EDI result with its transaction set, or signal the
 * end.
 */
package WelveVex;

/**
 * A request listener.
 */
interface RequestListener {
    void handleOpen(Segment linkName);

    void handleClose(Segment linkName);

    void handleRead(Segment linkName);

    void handleWrite(Segment linkName);

    void handleSeek(Segment linkName);

    void handleFlush(Segment linkName);

    void setHost(String custid);

    void finish();

    void handleError(Segment element);

    void setPassword(String password);

    void handleComplete(Segment linkName);

    void handleResult(EdiSyntax syntax, String transactionSet);
}
