package WelveVex;

public class LevelTracker extends EdiTranslator
{
    /**
     * The component type is set to 3 here and again after each reset.
     */
    public LevelTracker(Object obj, Object other) {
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
