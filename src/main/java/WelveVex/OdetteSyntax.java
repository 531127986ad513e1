package WelveVex;

/**
 * ODETTE interchanges: the automotive messages written in the EDIFACT syntax, with the same
 * UNB/UNG/UNH service segments and delimiters. Only the standard's field count (4) differs.
 */
class OdetteSyntax extends EdifactSyntax {

    @Override
    public int getFieldCount() {
        return 4;
    }
}
