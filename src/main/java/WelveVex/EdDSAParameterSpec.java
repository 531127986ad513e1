/*
 * Algorithm parameter spec holding one integer algorithm flag, checked once at construction.
 */
package WelveVex;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDSAParameterSpec implements Serializable, AlgorithmParameterSpec {

    private int algorithm;

    public EdDSAParameterSpec(int algorithm)
    {
        // Only flags 3 to 6 pass; any other value, e.g. 2 or 7, throws SqlException code 280
        // before the field is set.
        if (!(algorithm == 3 || algorithm == 4 || algorithm == 5 || algorithm == 6))
        {
            throw new SqlException(280, "Invalid EdDSA algorithm.");
        }

        this.algorithm = algorithm;
    }

    /**
     * @return  algorithm flag
     */
    public int getAlgorithm() {
        return algorithm;
    }

}
