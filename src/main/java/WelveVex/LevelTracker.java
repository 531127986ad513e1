package WelveVex;

public class LevelTracker extends EdiTranslator
{
    /**
     * The level is set to 3 here and again after each reset.
     */
    public LevelTracker(Object obj, Object other) {
        super(obj, other);
        setLevel(3);
    }

    @Override
    public void reset()
    {
        super.reset();
        setLevel(3);
    }

}
