package WelveVex;

/**
 * Receives the pairs a reader finds: a first pair for each entry (its name and value), then a
 * second pair for each parameter of that entry (the parameter name and value).
 */
interface StringPairListener {
    void onFirstPair(String name, String value);

    void onSecondPair(String key, String value);
}
