package WelveVex;

/**
 * A position in the input text: first is the line, second the column. Both start at zero and the
 * tokenizer moves them as it reads.
 */
class IntPair2 {
    public int first;
    public int second;

    public IntPair2() {
        this.first = 0;
        this.second = 0;
    }
}
