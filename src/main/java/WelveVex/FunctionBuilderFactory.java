package WelveVex;

interface FunctionBuilderFactory {

    /**
     * Tells whether build can handle this expression.
     */
    boolean accepts(NamedNode expr);

    AbstractTaggedValue build(NamedNode expr) throws Exception;
}
