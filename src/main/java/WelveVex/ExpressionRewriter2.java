package WelveVex;

/**
 * This interface is implemented to transform expression elements.
 */

public interface ExpressionRewriter2
{
    /**
     * Returns the transformed element as a StreamHandler.
     */
    StreamHandler transform(AbstractTaggedValue _objectToTransform) throws Exception;
}
