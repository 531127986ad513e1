package WelveVex;

/**
 * A position in the input text: first is the line, second the column. Both start at zero and the
 * tokenizer moves them as it reads.
 */
class TextPosition {
    public int first;
    public int second;

    public TextPosition() {
        this.first = 0;
        this.second = 0;
    }
}
