package WelveVex;

/**
 * Default parameter set built from fixed values in the constructor.
 */
class DefaultSessionParams extends TypedValue3
{

    public DefaultSessionParams()
    {
        setTypedIntWithFlag(26, 1, false);
        indentLevel = 3;
    }
}
