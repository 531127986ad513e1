package WelveVex;

public class OdetteTranslator extends EdiTranslator
{
    /**
     * The component type is set to 3 here and again after each reset.
     */
    public OdetteTranslator(Object obj, Object other) {
        super(obj, other);
        setComponentType(3);
    }

    @Override
    public void reset()
    {
        super.reset();
        setComponentType(3);
    }

}
