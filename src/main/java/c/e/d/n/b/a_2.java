/*
 * Four constants, each carrying a fixed integer that e() returns.
 */
package c.e.d.n.b;

public enum a_2 {

    L(0x1),
    M(0x0),
    Q(0x3),
    H(0x2);

    private final int a;

    private a_2(int value) {
        this.a = value;
    }

    public int e() {
        return a;
    }

}
