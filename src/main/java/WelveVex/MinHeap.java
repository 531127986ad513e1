/*
 * Array-based binary min-heap of HuffNodes ordered by frequency, built from a frequency table
 * indexed by symbol with the zero entries left out. The constructor heapifies bottom-up,
 * extractMin moves the last node to the root and sifts it down, and insert sifts a new node up.
 */
package WelveVex;

class MinHeap {
    public static int INFINITY = 50000000;
    HuffNode[] nodes;
    public int size = 0;

    /**
     * Children of p are at 2p+1 and 2p+2, and a missing child counts as INFINITY so it never wins.
     */
    private void siftDown(int p) {
        int l = 2 * p + 1 < size ? nodes[2 * p + 1].frequency : INFINITY;
        int r = 2 * p + 2 < size ? nodes[2 * p + 2].frequency : INFINITY;
        int x = p;
        if (l < nodes[p].frequency) x = 2 * p + 1;
        if (r < nodes[x].frequency) x = 2 * p + 2;
        if ((x != p)) {
            HuffNode t = nodes[p];
            nodes[p] = nodes[x];
            nodes[x] = t;
            siftDown(x);
        }
    }

    public MinHeap(short[] freqs, int n) throws ApiException {
        nodes = new HuffNode[n];
        size = 0;
        for(int i = 0; i < freqs.length; i++) {
            if ((freqs[i] != 0)) nodes[size++] = new HuffNode(freqs[i], i);
        }
        // Throws when fewer than two symbols are used. n must be at least the number of non-zero
        // frequencies.
        if (size < 2) throw new ApiException(132, "Trivial heap exception.");
        for(int i = (int) (size / 2.0) - 1; i >= 0; i--) {
            siftDown(i);
        }

    }

    public HuffNode extractMin() throws ApiException {
        if (size < 1) throw new ApiException(199, "extract attempted of empty heap");
        HuffNode x = nodes[0];
        nodes[0] = nodes[size - 1];
        size--;
        siftDown(0);

        return (x);
    }

    public void insert(HuffNode r) throws ApiException {
        if (size == nodes.length) throw new ApiException(199, "heap too large");
        size++;
        int i = size - 1;
        // (i - 1) / 2.0 cast to int is the parent index for any i above 0.
        while (i > 0 && nodes[(int) ((i - 1) / 2.0)].frequency > r.frequency) {
            nodes[i] = nodes[(int) ((i - 1) / 2.0)];
            i = (int) ((i - 1) / 2.0);
        }
        nodes[i] = r;
    }

}
