/*
 * Holds one static exponentiation routine; the constructor throws Error, so any attempt to create
 * an instance fails.
 */
package unnamed;

/**
 * Integer power used by the codebook's lattice root search.
 */
public class ViewController {

    ViewController() {
        throw new Error();
    }

    /**
     * base raised to exponent, with int overflow wrapping; an exponent of 0 or less gives 1.
     */
    static final int power(int base, int exponent, short unused) {
        int result = 1;
        // Square and multiply over the bits of exponent: power(3, 5) multiplies in 3 and 81 for
        // bits 1 and 4 of 5, giving 243.
        while (exponent > 0) {
            if ((exponent & 1) != 0) {
                result *= base;
            }

            base *= base;
            exponent >>= 1;
        }

        return result;
    }
}
